package com.lorvavik.phone.ocr.Listener;

import com.lorvavik.phone.ocr.beans.CardEntry;

/**
 * The screen that submits answer cards through TackPresenter; it must be an Activity, since the
 * presenter shows its dialogs over it.
 */
public interface UpLoadCardListener {
    /** A card has fewer pages than its page count: ask whether to submit the others. */
    void showContent(CardEntry cardEntry, String content);

    void upLoadSuccess();

    void onLoadError();
}

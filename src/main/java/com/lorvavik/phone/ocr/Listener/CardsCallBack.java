package com.lorvavik.phone.ocr.Listener;

/**
 * Told by TackAllCardsManager when the shared card list changes: a page finished uploading or
 * was submitted (upLoadCallAll), or a card was removed (removeCardsCall).
 */
public interface CardsCallBack {
    void upLoadCallAll();

    void removeCardsCall();
}

package com.lorvavik.phone.commons.widgets.lighter.interfaces;

/** Told when a guide step shows (its index) and when the whole guide is dismissed. */
public interface OnLighterListener {
    void onShow(int index);

    void onDismiss();
}

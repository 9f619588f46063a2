package com.lorvavik.phone.ocr.view;

/** The two answers of a CloseTackDialog: the right button (oK) and the left one (giveUp). */
public interface ViewGiveAndCancelClick {
    void oK();

    void giveUp();
}

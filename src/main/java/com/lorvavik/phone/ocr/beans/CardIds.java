package com.lorvavik.phone.ocr.beans;

import java.util.List;

/** The answer of a card submission: the marks (uploadIds) of the cards that stay to be sent again. */
public class CardIds {
    private List<Integer> list;

    public List<Integer> getList() {
        return list;
    }
}

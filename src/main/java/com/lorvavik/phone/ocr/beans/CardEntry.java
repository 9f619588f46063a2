package com.lorvavik.phone.ocr.beans;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One student's answer card as taken so far: its pages in order, how many it has (pageCount) and
 * the last page taken (currentIndex). mark tells the cards of one submission apart (uploadId).
 */
public class CardEntry {
    private static final AtomicInteger MARKS = new AtomicInteger();

    private final Integer mark = MARKS.incrementAndGet();
    private List<AnswerCard> answerCardFileList;
    private int pageCount;
    private int currentIndex;

    public Integer getMark() {
        return mark;
    }

    public List<AnswerCard> getAnswerCardFileList() {
        return answerCardFileList;
    }

    public void setAnswerCardFileList(List<AnswerCard> answerCardFileList) {
        this.answerCardFileList = answerCardFileList;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}

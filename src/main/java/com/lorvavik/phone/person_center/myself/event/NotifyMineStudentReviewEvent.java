/*
 * Event object that carries a boolean review status to its receivers.
 */
package com.lorvavik.phone.person_center.myself.event;

/**
 * 通知审核变更状态
 */
public class NotifyMineStudentReviewEvent {

    public boolean status;

    public NotifyMineStudentReviewEvent(boolean status) {
        this.status = status;
    }
}

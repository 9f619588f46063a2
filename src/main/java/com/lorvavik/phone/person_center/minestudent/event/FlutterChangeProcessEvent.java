/*
 * Event object that carries an integer type for a Flutter status change.
 */
package com.lorvavik.phone.person_center.minestudent.event;

/**
 * flutter 状态变更-通知
 */
public class FlutterChangeProcessEvent {
    public int type;

    public FlutterChangeProcessEvent(int type) {
        this.type = type;
    }
}

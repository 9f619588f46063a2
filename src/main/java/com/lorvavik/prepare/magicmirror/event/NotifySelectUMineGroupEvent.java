/*
 * Event object wrapping one UMineGoupBean; the constructor stores the given bean, null included,
 * in the public data field unchanged.
 */
package com.lorvavik.prepare.magicmirror.event;

import com.lorvavik.prepare.magicmirror.bean.UMineGoupBean;

/**
 * Describe：点击分组通知刷新内容
 */
public class NotifySelectUMineGroupEvent {
    public UMineGoupBean data;

    public NotifySelectUMineGroupEvent(UMineGoupBean data) {
        this.data = data;
    }
}

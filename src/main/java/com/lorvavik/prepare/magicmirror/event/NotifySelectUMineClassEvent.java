/*
 * Event object wrapping one UMineClassBean; the constructor stores the given bean, null included,
 * in the public data field unchanged.
 */
package com.lorvavik.prepare.magicmirror.event;

import com.lorvavik.prepare.magicmirror.bean.UMineClassBean;

/**
 * Describe：点击/切换班级通知刷新内容
 */
public class NotifySelectUMineClassEvent {
    public UMineClassBean data;

    public NotifySelectUMineClassEvent(UMineClassBean data) {
        this.data = data;
    }
}

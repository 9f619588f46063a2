/*
 * Plain holder for one share target: the label and drawable resource id that the share list shows,
 * plus a ShareDiaLog.ShareType kept alongside them.
 */
package com.lorvavik.phone.person_center.beans;

import com.lorvavik.phone.person_center.view.ShareDiaLog;

/**
 * One share target in the share dialog: its label, icon and type.
 */
public class ShareBean {
    private String content;
    /**
     * A drawable resource id, which the share list passes directly to ImageView.setImageResource.
     */
    private int drawable;
    private ShareDiaLog.ShareType type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public ShareDiaLog.ShareType getType() {
        return type;
    }

    public void setType(ShareDiaLog.ShareType type) {
        this.type = type;
    }
}

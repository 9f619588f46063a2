/*
 * Holds a count, a system time in milliseconds and a trace number as a cache entry that never
 * expires.
 */
package com.lorvavik.phone.person_center.beans;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.data.dataprovider.annotations.TableField;

public class CountDownBean implements CacheModel {
    /**
     * workId is private and nothing here reassigns it, so getId always returns "0" for every
     * instance.
     */
    @TableField(value = "id", primaryKey = true)
    private String workId = "0";
    public long systemMills;
    public int count;
    public String traceNum;

    public CountDownBean() {
    }

    public CountDownBean(long systemMills, int count) {
        this.systemMills = systemMills;
        this.count = count;
    }


    @Override
    public String getId() {
        return workId;
    }

    @Override
    public boolean isExpired() {
        return false;
    }
}

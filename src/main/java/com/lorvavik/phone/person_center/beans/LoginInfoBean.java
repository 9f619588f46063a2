/*
 * Cache entry holding the signed-in phone number and account id, and it never reports itself
 * expired.
 */
package com.lorvavik.phone.person_center.beans;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.data.dataprovider.annotations.TableField;

public class LoginInfoBean implements CacheModel {

    public String phoneNum;
    public String accountId;
    /**
     * The id defaults to the fixed key "loginInfo", but the field is public and can be reassigned.
     */
    @TableField(value = "id", primaryKey = true)
    public String mainId = "loginInfo";

    @Override
    public String getId() {
        return mainId;
    }

    @Override
    public boolean isExpired() {
        return false;
    }
}

/*
 * Account record stored as a cache model and keyed by its uId field.
 */
package com.lorvavik.phone.commons.bean;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.data.dataprovider.annotations.TableField;

public class AccountBean implements CacheModel {

    /**
     * Uses uId, the field mapped to the primary key column id, as the cache identifier.
     */
    @Override
    public String getId() {
        return uId;
    }

    /**
     * Always false, so entries of this type are never reported as expired.
     */
    @Override
    public boolean isExpired() {
        return false;
    }

    @TableField(value = "id", primaryKey = true)
    public String uId;
    public String name;
    public String phone;
    public String token;
    public int orgId;
    public String orgName;
    public String headUrl;
    public int stageId;
    public String stageName;
    public String subjectId;
    public String subjectName;
    public int roleType;       //角色类型
    public String role;
    public int isWeakPassword;      //是否为弱密码
    public int isInBindPhoneInterval;       //是否在绑定手机号的随机间隔内
}

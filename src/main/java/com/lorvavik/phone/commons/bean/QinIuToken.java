package com.lorvavik.phone.commons.bean;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.data.dataprovider.annotations.TableField;

/**
 * A Qiniu upload token with its expiry time (epoch ms, as text) and the domain its files are
 * served from.
 */
public class QinIuToken implements CacheModel {

    @TableField(value = "id", primaryKey = true)
    private String token;
    private String expiration;
    private String domainName;

    @Override
    public String getId() {
        return token;
    }

    /** Expired once the expiry time has passed; a missing or unreadable time counts as expired. */
    @Override
    public boolean isExpired() {
        try {
            return Long.parseLong(expiration) <= System.currentTimeMillis();
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** No usable token: none was given, or it has expired. */
    public boolean isFailure() {
        return token == null || token.isEmpty() || isExpired();
    }

    public String getToken() {
        return token;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getDomainName() {
        return domainName;
    }
}

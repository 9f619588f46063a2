/*
 * Cached property record stored under the cache_property table, keyed by id. Its expiry is not its
 * own: isExpired asks the attached CacheModel. The no-argument constructor leaves that model null,
 * so setCacheModel must be called before isExpired. toString prints the id.
 */
package com.lorvavik.cache.model;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.data.dataprovider.annotations.FieldFilter;
import com.lorvavik.data.dataprovider.annotations.Table;
import com.lorvavik.data.dataprovider.annotations.TableField;

/**
 * @Description: Associated attributes
 */
@Table("cache_property")
public class PropertyModel implements CacheModel {

    @TableField(value = "id", primaryKey = true)
    public String id;
    public String value;
    public String pid;
    public long ct;
    @FieldFilter
    private CacheModel cacheModel;

    public PropertyModel() { }

    public PropertyModel(CacheModel cacheModel) {
        this.cacheModel = cacheModel;
    }

    public void setCacheModel(CacheModel cacheModel) {
        this.cacheModel = cacheModel;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isExpired() {
        // Delegates entirely; a null cacheModel throws NullPointerException here.
        return cacheModel.isExpired();
    }

    @Override
    public String toString() {
        return "Property:" + id;
    }
}

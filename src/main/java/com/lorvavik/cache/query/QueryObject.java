/*
 * Query operations handed to model and property filters; DatabaseQueryObject runs them against the
 * database.
 */
package com.lorvavik.cache.query;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.cache.model.PropertyModel;

import java.util.List;

public interface QueryObject {

    <T extends CacheModel> T query(Class<T> clazz, String selection, String... selectionArgs);

    <T extends CacheModel> List<T> queryList(Class<T> clazz, String selection, String[] selectionArgs, String sortOrder);

    /**
     * Varargs lets filters pass selection arguments inline, as PropertyOperator does.
     */
    PropertyModel queryProperty(CacheModel cacheModel, String selection, String... selectionArgs);

    List<PropertyModel> queryPropertyList(CacheModel cacheModel, String selection, String[] selectionArgs, String sortOrder);
}

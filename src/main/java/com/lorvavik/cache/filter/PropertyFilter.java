/*
 * Derives a result of type R from a query and one cached model.
 */
package com.lorvavik.cache.filter;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.cache.query.QueryObject;

public interface PropertyFilter<R> {

    R filter(QueryObject queryObject, CacheModel model);
}

package com.lorvavik.cache.filter;

import com.lorvavik.cache.query.QueryObject;

/**
 * @Description: Data filter
 * @param <T> filtered data
 */
public interface ModelFilter<T> {

    /**
     * Builds the filtered result from the query alone.
     */
    T filter(QueryObject queryObject);
}

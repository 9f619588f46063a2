/*
 * Wraps a CacheOperator and forwards each add, query, count, delete and update call straight to
 * it, returning its result on the calling thread; no executor or scheduling is involved here.
 */
package com.lorvavik.cache.operator;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.cache.filter.ModelFilter;

import java.util.List;

public class AsyncOperator {

    private CacheOperator operator;

    public AsyncOperator(CacheOperator operator) {
        this.operator = operator;
    }

    public <T extends CacheModel> void add(T cacheModel) {
        operator.add(cacheModel);
    }

    /**
     * The cast is unchecked, so a caller that picks the wrong T fails only where it uses the
     * result as T.
     */
    public <T extends CacheModel> T query(String key, String value) {
        return (T) operator.query(key, value);
    }

    public <T extends CacheModel> List<T> queryList(String key, String value) {
        return operator.queryList(key, value);
    }

    public int count() {
        return operator.count();
    }

    public <T extends CacheModel> T query(ModelFilter<T> filterImpl) {
        return (T) operator.query(filterImpl);
    }

    public <T extends CacheModel> List<T> queryList(ModelFilter<List<T>> filterImpl) {
        return operator.queryList(filterImpl);
    }

    public void delete(String id) {
        operator.delete(id);
    }

    public <T extends CacheModel> void update(T cacheModel) {
        operator.update(cacheModel);
    }
}

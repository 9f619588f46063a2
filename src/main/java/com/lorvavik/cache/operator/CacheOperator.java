package com.lorvavik.cache.operator;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.cache.filter.ModelFilter;
import com.lorvavik.cache.recycler.Recyclable;
import com.lorvavik.cache.store.CacheStorage;

import java.util.List;

/**
 * Base for cache operations on one model class. T is the model type and F the filter type taken by
 * query(F). recycle() may clear clazz and cacheStorage, so both must be set again before reuse.
 */
public abstract class CacheOperator<T extends CacheModel, F> implements Recyclable {

    protected Class<T> clazz;

    protected CacheStorage cacheStorage;

    /**
     * Sets the model class used by queries and counts.
     */
    public void setModelClass(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Sets the storage that every operation goes through.
     */
    public void setCacheStorage(CacheStorage cacheStorage) {
        this.cacheStorage = cacheStorage;
    }

    /**
     * 添加一条缓存
     *
     * @param cacheModel CacheModel entity
     */
    public abstract void add(T cacheModel);

    /**
     * 通过指定id查询一条缓存
     *
     * @param id id
     * @return T extends CacheModel
     */
    public abstract T query(String id);

    /**
     * 通过指定条件查询一条缓存
     *
     * @param key   key
     * @param value value
     * @return T extends CacheModel
     */
    public abstract T query(String key, String value);

    /**
     * 通过指定条件查询缓存集合
     *
     * @param key   key
     * @param value value
     * @return list
     */
    public abstract List<T> queryList(String key, String value);

    /**
     * 通过指定id删除一条缓存
     *
     * @param id id
     */
    public abstract void delete(String id);

    /**
     * 更新一条缓存
     *
     * @param cacheModel CacheModel entity
     */
    public abstract void update(T cacheModel);

    /**
     * 同步查询缓存量
     *
     * @return int
     */
    public abstract int count();

    /**
     * 通过自定义查询条件查询一条缓存
     *
     * @param filterImpl 查询条件实现
     * @return T extends CacheModel
     */
    public abstract T query(F filterImpl);

    /**
     * 通过自定义查询条件查询缓存集合
     *
     * @param filterImpl 查询条件实现
     * @return list
     */
    public abstract <F> List<T> queryList(F filterImpl);

    /**
     * The same for a ModelFilter, so Kotlin callers can pass the filter as a lambda.
     */
    public List<T> queryList(ModelFilter<List<T>> filterImpl) {
        return queryList((Object) filterImpl);
    }

}

/*
 * Serves top-level cache models of the class given to setModelClass by running each query as a
 * ModelFilter against the CacheStorage given to setCacheStorage, so both must be set before any
 * call. An id lookup becomes a key query on the id column, and deleting a model also deletes the
 * PropertyModel rows whose pid is its id.
 */
package com.lorvavik.cache.operator;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.cache.filter.ModelFilter;
import com.lorvavik.cache.model.PropertyModel;
import com.lorvavik.cache.query.QueryObject;

import java.util.List;

public class ModelOperator extends CacheOperator<CacheModel, ModelFilter> {

    @Override
    public void add(CacheModel cacheModel) {
        cacheStorage.save(cacheModel);
    }

    @Override
    public CacheModel query(String id) {
        return query("id", id);
    }

    @Override
    public CacheModel query(final String key, final String value) {
        return query(new ModelFilter<CacheModel>() {
            @Override
            public CacheModel filter(QueryObject queryObject) {
                // A null key means no selection, so the first row of the class comes back;
                // otherwise key becomes the column in key=? and value its argument, e.g. key
                // "name" and value "a" give name=? with ["a"].
                return key == null ? queryObject.query(clazz, null) : queryObject.query(clazz, key + "=?", value);
            }
        });
    }

    @Override
    public List<CacheModel> queryList(final String key, final String value) {
        return cacheStorage.filter(new ModelFilter<List<CacheModel>>() {
            @Override
            public List<CacheModel> filter(QueryObject queryObject) {
                return key == null ? queryObject.queryList(clazz, null, null, null) :
                        queryObject.queryList(clazz, key + "=?", new String[]{value}, null);
            }
        });
    }

    @Override
    public int count() {
        return cacheStorage.count(clazz);
    }

    @Override
    public CacheModel query(ModelFilter filterImpl) {
        return cacheStorage.filterFirst(filterImpl);
    }

    @Override
    public <F> List<CacheModel> queryList(F filterImpl) {
        return cacheStorage.filter((ModelFilter) filterImpl);
    }

    @Override
    public void delete(String id) {
        cacheStorage.delete(clazz, id);
        cacheStorage.delete(PropertyModel.class, "pid=?", id);
    }

    @Override
    public void update(CacheModel cacheModel) {
        cacheStorage.update(cacheModel);
    }

    @Override
    public void recycle() {
        // Clears both references so a pooled instance keeps no storage or class; the setters must
        // be called again after it is obtained.
        setModelClass(null);
        setCacheStorage(null);
    }
}

/*
 * Reads and writes the PropertyModel rows that belong to one parent cache model, set with
 * setCacheModel, and scopes the key queries, count and delete to rows whose pid is the parent's
 * id. Rows are added through add(key, value), which the storage turns into a property row keyed by
 * key; recycle clears the parent, class and storage.
 */
package com.lorvavik.cache.operator;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.cache.filter.PropertyFilter;
import com.lorvavik.cache.model.PropertyModel;
import com.lorvavik.cache.query.QueryObject;
import com.lorvavik.cache.recycler.Recyclable;

import java.util.List;

public class PropertyOperator extends CacheOperator<PropertyModel, PropertyFilter<PropertyModel>> implements Recyclable {

    /**
     * Parent model; it must be set before the query, count, delete and update calls, which read
     * its id or pass it to storage.
     */
    private CacheModel cacheModel;

    public void setCacheModel(CacheModel cacheModel) {
        this.cacheModel = cacheModel;
    }

    @Override
    public void recycle() {
        setCacheModel(null);
        setModelClass(null);
        setCacheStorage(null);
    }

    @Override
    public void add(PropertyModel cacheModel) {

    }

    public void add(String key, String value) {
        cacheStorage.save(cacheModel, key, value);
    }

    @Override
    public PropertyModel query(String id) {
        return query("id", id);
    }

    @Override
    public PropertyModel query(final String key, final String value) {
        return query(new PropertyFilter<PropertyModel>() {
            @Override
            public PropertyModel filter(QueryObject queryObject, CacheModel cacheModel) {
                // The filter's cacheModel is the parent that storage passes in; with parent id
                // "42", key "name" and value "x" the selection is pid=? and name=? with arguments
                // 42 and x, and queryProperty then adds its own pid condition in front.
                return key == null ? queryObject.queryProperty(cacheModel, "pid=?", cacheModel.getId()) :
                        queryObject.queryProperty(cacheModel, "pid=? and " + key + "=?", cacheModel.getId(), value);
            }
        });
    }

    @Override
    public List<PropertyModel> queryList(final String key, final String value) {
        PropertyFilter filter = new PropertyFilter<List<PropertyModel>>() {
            @Override
            public List<PropertyModel> filter(QueryObject queryObject, CacheModel cacheModel) {
                // Unlike queryProperty, queryPropertyList adds no pid condition, so the pid=?
                // clause here is what limits the list to this parent.
                return key == null ? queryObject.queryPropertyList(cacheModel, "pid=?",
                        new String[]{cacheModel.getId()}, null) :
                        queryObject.queryPropertyList(cacheModel, "pid=? and " + key + "=?",
                                new String[]{cacheModel.getId(), value}, null);
            }
        };
        return cacheStorage.filter(cacheModel, filter);
    }

    @Override
    public int count() {
        return cacheStorage.count(clazz, cacheModel);
    }

    @Override
    public PropertyModel query(PropertyFilter<PropertyModel> filterImpl) {
        return cacheStorage.filterFirst(cacheModel, filterImpl);
    }

    @Override
    public <F> List<PropertyModel> queryList(F filterImpl) {
        return cacheStorage.filter(cacheModel, (PropertyFilter) filterImpl);
    }

    @Override
    public void delete(String id) {
        cacheStorage.delete(PropertyModel.class, cacheModel, id);
    }

    @Override
    public void update(PropertyModel cacheModel) {
        cacheStorage.update(this.cacheModel, cacheModel);
    }
}

/*
 * Stores cache models and their PropertyModel rows through DataResolver, which init attaches to
 * the application context. Every filter runs against a proxy around DatabaseQueryObject that drops
 * expired models from results and deletes them from the database, together with a model's property
 * rows; the filter methods then check the filter's own result the same way. Writes skip expired
 * models, and every delete, update and save that writes posts a DELETE, UPDATE or ADD event
 * through notifyChange.
 */
package com.lorvavik.cache.store;

import android.content.Context;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.cache.filter.ModelFilter;
import com.lorvavik.cache.filter.PropertyFilter;
import com.lorvavik.cache.model.PropertyModel;
import com.lorvavik.cache.observer.Event;
import com.lorvavik.cache.query.DatabaseQueryObject;
import com.lorvavik.cache.query.QueryObject;
import com.lorvavik.data.dataprovider.database.data.DataResolver;

import java.util.Iterator;
import java.util.List;

public class DatabaseStorage extends CacheStorage {

    private DataResolver databaseResolver;

    /**
     * The proxy rather than the bare DatabaseQueryObject, so rows a filter fetches through it are
     * already free of expired models.
     */
    private QueryObject queryObject;

    public DatabaseStorage() {
        this.databaseResolver = DataResolver.getDataResolver();
        this.queryObject = new QueryObjectProxy(new DatabaseQueryObject());
    }

    @Override
    public void init(Context context) {
        databaseResolver.attachToContext(context.getApplicationContext());
    }

    @Override
    public <F extends ModelFilter<List<CacheModel>>> List<CacheModel> filter(F filterImpl) {
        // The filter may build its list any way; checkCacheModelList removes expired entries from
        // that same list, so it must be mutable.
        return checkCacheModelList(filterImpl.filter(queryObject));
    }

    @Override
    public <F extends ModelFilter<CacheModel>> CacheModel filterFirst(F filterImpl) {
        return checkCacheModel(filterImpl.filter(queryObject));
    }

    @Override
    public <F extends PropertyFilter<List<PropertyModel>>> List<PropertyModel> filter(CacheModel cacheModel, F filterImpl) {
        List<PropertyModel> objectModelList =
                filterImpl.filter(queryObject, cacheModel);

        // Sets the parent on every returned property before the expiry check, whatever query the
        // filter used.
        for (PropertyModel objectModel : objectModelList) {
            objectModel.setCacheModel(cacheModel);
        }
        return checkCacheModelList(objectModelList);
    }

    @Override
    public <F extends PropertyFilter<PropertyModel>> PropertyModel filterFirst(CacheModel cacheModel, F filterImpl) {
        PropertyModel objectModel = filterImpl.filter(queryObject, cacheModel);
        if (objectModel != null) {
            objectModel.setCacheModel(cacheModel);
        }
        return checkCacheModel(objectModel);
    }

    @Override
    public void delete(Class<CacheModel> clazz, String id) {
        // Queries first so the deleted model can go out with the DELETE event; when no row
        // matches, nothing is deleted or posted.
        CacheModel cacheBean = databaseResolver.query(clazz, "id=?", id);
        if (cacheBean != null) {
            databaseResolver.delete(clazz, "id=?", id);
            notifyChange(cacheBean, Event.DELETE);
        }
    }

    @Override
    public void delete(Class<? extends CacheModel> clazz, String selection, String... selectionArgs) {
        // The event carries only the one model that the query returns for selection.
        CacheModel cacheBean = databaseResolver.query(clazz, selection, selectionArgs);
        if (cacheBean != null) {
            databaseResolver.delete(clazz, selection, selectionArgs);
            notifyChange(cacheBean, Event.DELETE);
        }
    }

    @Override
    public void delete(Class<? extends CacheModel> clazz, CacheModel cacheModel, String id) {
        // Scopes the delete to the parent: a row matches only when pid is the parent's id and id
        // is the given id.
        String pid = cacheModel.getId();
        CacheModel cacheBean = databaseResolver.query(
                clazz, "pid=? and id=?", pid, id);

        if (cacheBean != null) {
            databaseResolver.delete(clazz, "pid=? and id=?", pid, id);
            notifyChange(cacheBean, Event.DELETE);
        }
    }

    @Override
    public int count(Class<CacheModel> clazz) {
        return databaseResolver.count(clazz);
    }

    @Override
    public int count(Class<? extends CacheModel> clazz, CacheModel cacheModel) {
        return databaseResolver.count(clazz, "pid=?", cacheModel.getId());
    }

    @Override
    public void update(CacheModel cacheModel) {
        // An expired model is neither written nor announced; otherwise the row with the same id is
        // updated from the model.
        if (!cacheModel.isExpired()) {
            databaseResolver.update(cacheModel, "id=?", cacheModel.getId());
            notifyChange(cacheModel, Event.UPDATE);
        }
    }

    @Override
    public void update(CacheModel cacheModel, PropertyModel propertyModel) {
        // Both parent and property must be unexpired, and the event carries the property, not the
        // parent.
        if (!cacheModel.isExpired() && !propertyModel.isExpired()) {
            databaseResolver.update(propertyModel,
                    "pid=? and id=?", cacheModel.getId(), propertyModel.getId());
            notifyChange(propertyModel, Event.UPDATE);
        }
    }

    @Override
    public void save(CacheModel cacheModel) {
        // super.save runs first so the memory strategy can clean before the insert; the expiry
        // check comes after, so even an expired model triggers that check.
        super.save(cacheModel);
        if (!cacheModel.isExpired()) {
            databaseResolver.insert(cacheModel);
            notifyChange(cacheModel, Event.ADD);
        }
    }

    @Override
    public void save(CacheModel cacheModel, String key, String value) {
        if (!cacheModel.isExpired()) {
            PropertyModel objectModel = new PropertyModel(cacheModel);
            // The property row takes the parent's id as pid and the key as its id, with ct the
            // current time in milliseconds; replace is matched on id=? with the key, and the ADD
            // event carries the parent rather than the property.
            objectModel.pid = cacheModel.getId();
            objectModel.id = key;
            objectModel.value = value;
            objectModel.ct = System.currentTimeMillis();

            databaseResolver.replace(objectModel, "id=?", key);
            notifyChange(cacheModel, Event.ADD);
        }
    }

    /**
     * Returns null for an expired model after deleting its row; for any class other than
     * PropertyModel it also deletes the property rows whose pid is its id. It calls the varargs
     * delete, which reads databaseResolver directly, so the proxy is not re-entered.
     */
    private <M extends CacheModel> M checkCacheModel(M cacheModel) {
        if (cacheModel != null && cacheModel.isExpired()) {
            Class clazz = cacheModel.getClass();
            if (PropertyModel.class != clazz) {
                delete(clazz, "id=?", cacheModel.getId());
                delete(PropertyModel.class, "pid=?", cacheModel.getId());
            } else {
                delete(clazz, "id=?", cacheModel.getId());
            }
            return null;
        }
        return cacheModel;
    }

    /**
     * Mutates and returns the given list: for [a, b, c] with b expired, b's rows are deleted as in
     * checkCacheModel and the list becomes [a, c]. The list and its elements must be non-null, and
     * the list must support Iterator.remove.
     */
    private <M extends CacheModel> List<M> checkCacheModelList(List<M> cacheModelList) {
        Iterator<M> iterator = cacheModelList.iterator();

        while (iterator.hasNext()) {
            M cacheModel = iterator.next();
            if (cacheModel.isExpired()) {
                Class clazz = cacheModel.getClass();
                if (PropertyModel.class != clazz) {
                    delete(clazz, "id=?", cacheModel.getId());
                    delete(PropertyModel.class, "pid=?", cacheModel.getId());
                } else {
                    delete(clazz, "id=?", cacheModel.getId());
                }
                iterator.remove();
            }
        }
        return cacheModelList;
    }

    /**
     * Inner, not static, so it can call the outer checkCacheModel and checkCacheModelList on every
     * result from the wrapped query object.
     */
    private class QueryObjectProxy implements QueryObject {

        private final QueryObject queryObject;

        public QueryObjectProxy(QueryObject queryObject) {
            this.queryObject = queryObject;
        }

        @Override
        public <T extends CacheModel> T query(Class<T> clazz, String selection, String[] selectionArgs) {
            T cacheModel = queryObject.query(clazz, selection, selectionArgs);
            return checkCacheModel(cacheModel);
        }

        @Override
        public <T extends CacheModel> List<T> queryList(Class<T> clazz, String selection, String[] selectionArgs, String sortOrder) {
            List<T> objectModelList = queryObject.queryList(clazz, selection, selectionArgs, sortOrder);
            return checkCacheModelList(objectModelList);
        }

        @Override
        public PropertyModel queryProperty(CacheModel cacheModel, String selection, String[] selectionArgs) {
            PropertyModel objectModel = queryObject.queryProperty(cacheModel, selection, selectionArgs);
            return checkCacheModel(objectModel);
        }

        @Override
        public List<PropertyModel> queryPropertyList(CacheModel cacheModel, String selection, String[] selectionArgs, String sortOrder) {
            List<PropertyModel> objectModelList = queryObject.queryPropertyList(cacheModel, selection, selectionArgs, sortOrder);
            return checkCacheModelList(objectModelList);
        }
    }
}

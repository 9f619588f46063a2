/*
 * Runs cache model and property queries on the DataResolver obtained at construction, and sets the
 * parent model on every property row it returns.
 */
package com.lorvavik.cache.query;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.cache.model.PropertyModel;
import com.lorvavik.data.dataprovider.database.data.DataResolver;

import java.util.List;

public class DatabaseQueryObject implements QueryObject {

    private final DataResolver dataResolver;

    public DatabaseQueryObject() {
        this.dataResolver = DataResolver.getDataResolver();
    }

    @Override
    public <T extends CacheModel> T query(Class<T> clazz, String selection, String[] selectionArgs) {
        return dataResolver.query(clazz, selection, selectionArgs);
    }

    @Override
    public <T extends CacheModel> List<T> queryList(Class<T> clazz, String selection, String[] selectionArgs, String sortOrder) {
        return dataResolver.queryList(clazz, selection, selectionArgs, sortOrder);
    }

    @Override
    public PropertyModel queryProperty(CacheModel cacheModel, String selection, String[] selectionArgs) {
        // Builds an argument array one longer than selectionArgs with the parent id first,
        // matching the pid=? put before selection: selection "name=?" with ["x"] and parent id
        // "42" becomes "pid=? and name=?" with ["42", "x"]. selectionArgs must not be null.
        String[] newArgs = new String[selectionArgs.length + 1];
        newArgs[0] = cacheModel.getId();
        System.arraycopy(selectionArgs, 0, newArgs, 1, selectionArgs.length);

        PropertyModel objectModel = dataResolver.query(PropertyModel.class, "pid=? and " + selection, newArgs);
        if (objectModel != null) {
            objectModel.setCacheModel(cacheModel);
        }
        return objectModel;
    }

    @Override
    public List<PropertyModel> queryPropertyList(CacheModel cacheModel, String selection, String[] selectionArgs, String sortOrder) {
        // The selection is passed as given, so callers must include any pid condition themselves;
        // the returned list must be non-null for the loop.
        List<PropertyModel> objectModelList = dataResolver.queryList(PropertyModel.class, selection, selectionArgs, sortOrder);

        for (PropertyModel objectModel : objectModelList) {
            objectModel.setCacheModel(cacheModel);
        }
        return objectModelList;
    }
}

/*
 * Base of a cache backend: subclasses implement the model queries, which run ModelFilters, the
 * property queries, which run PropertyFilters against a parent model, and the deletes, counts,
 * updates and property saves. The base runs the memory strategy check on save and posts change
 * events to a CacheLiveData that observers subscribe to by model class, either until unregistered
 * or tied to a LifecycleOwner.
 */
package com.lorvavik.cache.store;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.cache.filter.ModelFilter;
import com.lorvavik.cache.filter.PropertyFilter;
import com.lorvavik.cache.memory.DatabaseStrategy;
import com.lorvavik.cache.memory.MemoryStrategy;
import com.lorvavik.cache.model.PropertyModel;
import com.lorvavik.cache.observer.CacheLiveData;
import com.lorvavik.cache.observer.Event;
import com.lorvavik.cache.observer.ModelObserver;

import java.util.List;

/**
 * Storage CacheModel to database or something other
 * need to extends this abstract class
 *
 * @see DatabaseStorage
 */
public abstract class CacheStorage {

    /**
     * Every storage starts with a DatabaseStrategy, which save asks whether storing the model
     * would overload and, if so, tells to clean.
     */
    private MemoryStrategy<CacheModel> memoryStrategy;
    private CacheLiveData<CacheModel> liveData;

    protected CacheStorage() {
        this.liveData = new CacheLiveData<>();
        this.memoryStrategy = new DatabaseStrategy();
    }

    public abstract void init(Context context);

    public abstract <F extends ModelFilter<List<CacheModel>>> List<CacheModel> filter(F filter);

    public abstract <F extends ModelFilter<CacheModel>> CacheModel filterFirst(F filter);

    public abstract <F extends PropertyFilter<List<PropertyModel>>> List<PropertyModel> filter(CacheModel cacheModel, F filter);

    public abstract <F extends PropertyFilter<PropertyModel>> PropertyModel filterFirst(CacheModel cacheModel, F filter);

    public abstract void delete(Class<CacheModel> clazz, String id);

    public abstract void delete(Class<? extends CacheModel> clazz, String selection, String... selectionArgs);

    public abstract void delete(Class<? extends CacheModel> clazz, CacheModel cacheModel, String id);

    public abstract int count(Class<CacheModel> clazz);

    public abstract int count(Class<? extends CacheModel> clazz, CacheModel cacheModel);

    public abstract void update(CacheModel cacheModel);

    public abstract void update(CacheModel cacheModel, PropertyModel propertyModel);

    /**
     * Only the overload check and clean happen here; subclasses override save to write the model
     * and must call super.save first, as DatabaseStorage does, or the check is skipped.
     */
    public void save(CacheModel cacheModel) {
        if (memoryStrategy.isOverload(this, cacheModel)) {
            memoryStrategy.clean(this);
        }
    }

    public abstract void save(CacheModel cacheModel, String key, String value);

    public void registerObserver(Class<CacheModel> clazz,
                                 ModelObserver<CacheModel> observer, Boolean retain) {
        liveData.observeForever(clazz, observer, retain);
    }

    public void unregisterObserver(ModelObserver<CacheModel> observer) {
        liveData.removeObserver(observer);
    }

    public void registerObserver(LifecycleOwner lifecycleOwner, Class<CacheModel> clazz,
                                 ModelObserver<CacheModel> observer, Boolean retain) {
        liveData.observe(lifecycleOwner, clazz, observer, retain);
    }

    /**
     * Used by DatabaseStorage after each delete, update and save it performs.
     */
    protected void notifyChange(CacheModel cacheModel, Event event) {
        liveData.postValue(cacheModel, event);
    }

}

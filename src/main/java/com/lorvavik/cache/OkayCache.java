/*
 * Hands out cache operators for a model class, all over one static DatabaseStorage that INSTANCE
 * and the static methods share. init is the only place that storage is given a Context. async
 * wraps a fresh operator in an AsyncOperator and then a ModelObservable, and registerObserver
 * passes lifecycle-bound observers straight to the same storage.
 */
package com.lorvavik.cache;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.lorvavik.cache.async.ModelObservable;
import com.lorvavik.cache.filter.ModelFilter;
import com.lorvavik.cache.observer.ModelObserver;
import com.lorvavik.cache.operator.AsyncOperator;
import com.lorvavik.cache.operator.CacheOperator;
import com.lorvavik.cache.operator.ModelOperator;
import com.lorvavik.cache.store.CacheStorage;
import com.lorvavik.cache.store.DatabaseStorage;

/**
 * Entry to the cache: operators for one model class over the shared database storage, async work
 * through ModelObservable, and change observers.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class OkayCache {

    public static final OkayCache INSTANCE = new OkayCache();

    // Static and made when the class loads, so every operator, async wrapper and observer
    // registration works on this one storage, whichever is used first.
    private static final CacheStorage cacheStorage = new DatabaseStorage();

    private OkayCache() {
    }

    public void init(Context context) {
        cacheStorage.init(context);
    }

    // Each call builds a new ModelOperator; the raw Class and CacheOperator casts only bridge
    // ModelOperator's generics to T, and nothing is checked at run time.
    public static <T extends CacheModel> CacheOperator<T, ModelFilter<T>> op(Class<T> clazz) {
        ModelOperator operator = new ModelOperator();
        operator.setModelClass((Class) clazz);
        operator.setCacheStorage(cacheStorage);
        return (CacheOperator) operator;
    }

    /**
     * Raw, so each caller picks the result type through its ObservableOnSubscribe.
     */
    public static ModelObservable async(Class<? extends CacheModel> clazz) {
        return new ModelObservable(new AsyncOperator(op(clazz)));
    }

    public static <T extends CacheModel> void registerObserver(LifecycleOwner owner, Class<T> clazz,
                                                               ModelObserver<T> observer, Boolean retain) {
        // The casts drop T so the raw storage call accepts the class and observer; retain is
        // handed on as given, null included.
        cacheStorage.registerObserver(owner, (Class) clazz, (ModelObserver) observer, retain);
    }
}

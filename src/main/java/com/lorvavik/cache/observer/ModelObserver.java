/*
 * Callback receiving a cached model together with its change Event.
 */
package com.lorvavik.cache.observer;

import com.lorvavik.cache.CacheModel;

public abstract class ModelObserver<T extends CacheModel> {

    public abstract void onChanged(T data, Event event);
}

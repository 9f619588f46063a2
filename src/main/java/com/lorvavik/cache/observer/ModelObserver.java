package com.lorvavik.cache.observer;

import com.lorvavik.cache.CacheModel;

/**
 * Receives each new value with its event on the main thread.
 */
public interface ModelObserver<T extends CacheModel> {

    void onChanged(T data, Event event);
}

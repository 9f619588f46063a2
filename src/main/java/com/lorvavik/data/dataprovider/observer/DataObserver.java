package com.lorvavik.data.dataprovider.observer;

/**
 * Receives each written object of the observed class on the main thread.
 */
public interface DataObserver<T> {

    void onChanged(T data);
}

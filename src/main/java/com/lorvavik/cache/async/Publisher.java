/*
 * Receives one result from an observable on its delivery scheduler.
 */
package com.lorvavik.cache.async;

public interface Publisher<T> {

    void subscribe(T t);
}

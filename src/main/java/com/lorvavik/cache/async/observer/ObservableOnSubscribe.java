/*
 * Computes a result from an operator; the observables run it on io.
 */
package com.lorvavik.cache.async.observer;

public interface ObservableOnSubscribe<T, R> {

    R call(T operator);
}

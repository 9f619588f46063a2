/*
 * Generic callback contract with one hook for a successful result of type T and one for a failure
 * message.
 */
package com.lorvavik.prepare.multimedia.basemedia;

public interface IModelListener<T> {
    void onSuccess(T data);
    void onFailed(String msg);
}

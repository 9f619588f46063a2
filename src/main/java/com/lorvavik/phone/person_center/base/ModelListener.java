/*
 * Callback pair for an asynchronous result, giving either the loaded data or an error message.
 */
package com.lorvavik.phone.person_center.base;

public interface ModelListener<T> {
    void onSuccess(T data);

    void onFailed(String errorMsg);
}

package com.lorvavik.phone.commons.net.callback;

import com.lorvavik.phone.commons.net.exception.ApiException;
import com.lorvavik.phone.commons.net.exception.ServerException;

/**
 * Model层回调接口。
 *
 * @param <T> 数据类型
 */
public interface ModelListener<T> {
    /**
     * 本地数据
     *
     * @param data    数据
     */
    void localSuccess(final T data);

    /**
     * 网路数据
     *
     * @param data    数据
     */
    void remoteSuccess(final T data);

    /**
     * 失败,API失败，连接服务器失败
     *
     * @param e 异常
     */
    void onFailedApi(final ApiException e);

    /**
     * 失败服务器返回失败
     * @param e 异常
     */
    void onFailedService(final ServerException e);
}

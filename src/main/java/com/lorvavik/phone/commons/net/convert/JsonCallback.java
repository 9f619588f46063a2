package com.lorvavik.phone.commons.net.convert;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lorvavik.phone.commons.net.exception.ServerException;
import com.lorvavik.phone.commons.net.model.BaseResponseResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Parses the answer's JSON with Gson into T, the type argument the subclass gives. An envelope
 * (BaseResponseResult) whose code is not 0 becomes a ServerException carrying the server's code
 * and message, delivered to onError; network and parse failures reach onError as they are and
 * are turned into an ApiException by ExceptionHandle.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    private static final Gson GSON = new Gson();

    private Type type;

    public JsonCallback() {
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        T result = GSON.fromJson(body.charStream(), bodyType());
        if (result instanceof BaseResponseResult) {
            BaseResponseResult r = (BaseResponseResult) result;
            if (r.code != 0) {
                throw new ServerException(r.code, r.message);
            }
        }
        return result;
    }

    /** T as the subclass (an anonymous JsonCallback or DialogCallback) names it. */
    private Type bodyType() {
        if (type == null) {
            Class<?> c = getClass();
            while (!(c.getGenericSuperclass() instanceof ParameterizedType)) {
                c = c.getSuperclass();
            }
            type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        }
        return type;
    }
}

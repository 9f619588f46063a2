// Stand-in for com.lzy.okgo (not served by any registry): the base of request callbacks.
// convertResponse runs on an OkHttp thread; the other methods run on the Android main thread.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    /** Called before the request is sent. */
    @SuppressWarnings("rawtypes")
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** Called with the converted body of a successful (2xx) response. */
    public abstract void onSuccess(Response<T> response);

    /** Called when sending, the HTTP status or convertResponse failed; see Response.getException(). */
    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed", response.getException());
    }

    /** Called last, after onSuccess or onError. */
    public void onFinish() {
    }

    /** Turns the raw response into the body; anything thrown is delivered to onError. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}

// Stand-in for com.lzy.okgo (not served by any registry): the common part of a request: url,
// tag, headers, the OkHttp call it turns into, and the async path that drives an AbsCallback.
package com.lzy.okgo.request.base;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/** T is the body type named by the caller; R is the concrete request type, returned by the setters. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();
    protected Object tag;
    protected int retryCount;

    protected Request(String url) {
        this.url = url;
        this.retryCount = OkGo.getInstance().getRetryCount();
    }

    public String getUrl() {
        return url;
    }

    /** Requests with an equal tag can be cancelled together with OkGo.cancelTag. */
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    /** The body to send, or null for a request without one. */
    protected abstract RequestBody generateRequestBody();

    protected abstract String getMethod();

    /** Builds the OkHttp request: url, tag and every header with a non-null value. */
    public okhttp3.Request generateRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        for (String name : headers.getNames()) {
            String value = headers.get(name);
            if (value != null) {
                builder.header(name, value);
            }
        }
        return builder.method(getMethod(), generateRequestBody()).build();
    }

    /** Sends the request on the calling thread; the caller reads and closes the response. */
    public okhttp3.Response execute() throws IOException {
        return OkGo.getInstance().getOkHttpClient().newCall(generateRequest()).execute();
    }

    /**
     * Sends the request on OkHttp's dispatcher. onStart, then onSuccess or onError, then onFinish
     * run on the main thread; nothing more is delivered once the call is cancelled. The callback's
     * own type decides the body type, so it need not match T.
     */
    public <C> void execute(final AbsCallback<C> callback) {
        Runnable start = () -> callback.onStart((Request<C, ? extends Request>) this);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            OkGo.getInstance().getDelivery().post(start);
        }
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) {
            deliverError(callback, e);
            return;
        }
        send(OkGo.getInstance().getOkHttpClient(), request, callback, 0);
    }

    private <C> void send(final OkHttpClient client, final okhttp3.Request request,
                          final AbsCallback<C> callback, final int attempt) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (attempt < retryCount) {
                    send(client, request, callback, attempt + 1);
                } else {
                    deliverError(callback, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message()
                                + " for " + request.url());
                    }
                    C body = callback.convertResponse(response);
                    if (!call.isCanceled()) {
                        deliverSuccess(callback, body);
                    }
                } catch (Throwable t) {
                    if (!call.isCanceled()) {
                        deliverError(callback, t);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <C> void deliverSuccess(final AbsCallback<C> callback, final C body) {
        OkGo.getInstance().getDelivery().post(() -> {
            callback.onSuccess(Response.success(body));
            callback.onFinish();
        });
    }

    private static <C> void deliverError(final AbsCallback<C> callback, final Throwable error) {
        OkGo.getInstance().getDelivery().post(() -> {
            callback.onError(Response.<C>error(error));
            callback.onFinish();
        });
    }
}

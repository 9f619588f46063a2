// Stand-in for com.lzy.okgo (not served by any registry): a GET request.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.RequestBody;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }
}

// Stand-in for com.lzy.okgo (not served by any registry): a POST request, with a JSON body or
// an empty one.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private String json;

    public PostRequest(String url) {
        super(url);
    }

    /** Sends the text as the body, typed application/json. */
    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest<T> upJson(JSONObject json) {
        this.json = json == null ? null : json.toString();
        return this;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (json == null) {
            return RequestBody.create(new byte[0], null);
        }
        return RequestBody.create(json, JSON);
    }
}

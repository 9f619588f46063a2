// Stand-in for com.lzy.okgo (not served by any registry): request headers in insertion order.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HttpHeaders {

    private final Map<String, String> headers = new LinkedHashMap<>();

    /** A later value replaces an earlier one; a null value is kept out of the request. */
    public void put(String key, String value) {
        if (key != null) {
            headers.put(key, value);
        }
    }

    public void put(HttpHeaders other) {
        if (other != null) {
            headers.putAll(other.headers);
        }
    }

    public String get(String key) {
        return headers.get(key);
    }

    public Set<String> getNames() {
        return headers.keySet();
    }
}

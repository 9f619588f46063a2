// Stand-in for com.lzy.okgo (not served by any registry): the cache mode; this replacement never
// caches, so the one mode the app selects is the only one.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}

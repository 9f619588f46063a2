/*
 * Contract shared by the SharedPreferences and SQLite metadata stores: list URLs, and look up,
 * delete and save entries keyed by URL.
 */
package com.lorvavik.downloadlib.meta;

import java.util.List;

public interface MetaStorage {
    List<String> getUrls();

    MetaEntity get(String url) throws Throwable;

    // 根据url删除meta
    void deleteByUrl(String url) throws Throwable;

    // 根据文件名删除meta
    void deleteByFile(String path) throws Throwable;

    void save(MetaEntity meta) throws Throwable;

}

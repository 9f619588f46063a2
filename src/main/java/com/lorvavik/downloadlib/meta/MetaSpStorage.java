/*
 * Keeps download metadata in a private SharedPreferences file. The key "urls" holds all known URLs
 * joined by commas, and each URL's fields sit under keys formed from md5(url) plus a suffix such
 * as "start". save and deleteByUrl read the list through getUrls, change it, and write the list
 * and field keys in one editor so they are applied together.
 */
package com.lorvavik.downloadlib.meta;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvavik.downloadlib.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MetaSpStorage implements MetaStorage {

    private static final String KEY_URLS = "urls";
    private static final String KEY_START = "start";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_ETAG = "etag";
    private static final String KEY_FILE = "file";

    private final SharedPreferences sp;

    public MetaSpStorage(Context context) {
        sp = context.getSharedPreferences("sp_meta_storage", Context.MODE_PRIVATE);
    }

    public List<String> getUrls() {
        // 取出文件url列表
        String urlStrs = sp.getString(KEY_URLS, null);
        // An absent or blank list is reported as null, not as an empty list, so callers must check
        // for null.
        if (urlStrs == null || urlStrs.trim().length() == 0)
            return null;

        // url 转 list<String>
        String[] split = urlStrs.split(",");
        // split drops trailing empty strings, so a stored value made only of commas, such as ",,",
        // gives length 0.
        if (split.length == 0)
            return null;
        List<String> urls = new ArrayList<>();
        Collections.addAll(urls, split);

        return urls;
    }

    public MetaEntity get(String url) throws Throwable {
        List<String> urls = getUrls();
        if (urls == null || !urls.contains(url))
            return null;

        // Missing numeric fields fall back to 0 and missing strings to null.
        long start = sp.getLong(MiscUtils.md5(url) + KEY_START, 0);
        long total = sp.getLong(MiscUtils.md5(url) + KEY_TOTAL, 0);
        String etag = sp.getString(MiscUtils.md5(url) + KEY_ETAG, null);
        String file = sp.getString(MiscUtils.md5(url) + KEY_FILE, null);

        MetaEntity entity = new MetaEntity();
        entity.setStart(start);
        entity.setTotal(total);
        entity.seteTag(etag);
        entity.setUrl(url);
        entity.setFile(file);
        return entity;
    }

    public void deleteByUrl(String url) throws Throwable {
        List<String> urls = getUrls();
        if (urls == null) return;
        // If this removes the last URL, toUrlString returns null, and putString with null removes
        // the "urls" key, so getUrls then returns null.
        urls.remove(url);

        String urlStr = toUrlString(urls);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get already sees the change.
        sp.edit()
                .remove(MiscUtils.md5(url) + KEY_START)
                .remove(MiscUtils.md5(url) + KEY_TOTAL)
                .remove(MiscUtils.md5(url) + KEY_ETAG)
                .remove(MiscUtils.md5(url) + KEY_FILE)
                .putString(KEY_URLS, urlStr)
                .apply();
    }

    public void deleteByFile(String path) throws Throwable {

    }

    public void save(MetaEntity entity) throws Throwable {
        if (entity == null)
            return;

        List<String> urls = getUrls();
        if (urls == null) urls = new ArrayList<>();

        // A URL already in the list is not added twice; its field keys are simply overwritten.
        if (!urls.contains(entity.getUrl()))
            urls.add(entity.getUrl());

        String urlStr = toUrlString(urls);

        sp.edit()
                .putLong(MiscUtils.md5(entity.getUrl()) + KEY_START, entity.getStart())
                .putLong(MiscUtils.md5(entity.getUrl()) + KEY_TOTAL, entity.getTotal())
                .putString(MiscUtils.md5(entity.getUrl()) + KEY_ETAG, entity.geteTag())
                .putString(MiscUtils.md5(entity.getUrl()) + KEY_FILE, entity.getFile() == null ? null : entity.getFile())
                .putString(KEY_URLS, urlStr)
                .apply();
    }

    private String toUrlString(List<String> urls) {
        if (urls == null || urls.size() == 0)
            return null;

        StringBuilder builder = new StringBuilder();
        for (String url : urls) {
            builder.append(url).append(",");
        }

        // Drops the trailing comma: ["a", "b"] builds "a,b," and returns "a,b".
        return builder.substring(0, builder.length() - 1);
    }
}

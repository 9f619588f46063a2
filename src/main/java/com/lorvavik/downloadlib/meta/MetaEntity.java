package com.lorvavik.downloadlib.meta;

import com.lorvavik.downloadlib.dao.DownloadMeta;

/**
 * The stored download record as the MetaStorage implementations hand it over.
 */
public class MetaEntity extends DownloadMeta {

    public String geteTag() {
        return getETag();
    }

    public void seteTag(String eTag) {
        setETag(eTag);
    }
}

/*
 * Names a file by the MD5 of the whole URL plus the last segment's extension taken from its final
 * dot, so ".../b.tar.gz" gives md5(url) + ".gz".
 */
package com.lorvavik.downloadlib.impl;

import com.lorvavik.downloadlib.FileNameGenerator;
import com.lorvavik.downloadlib.utils.MiscUtils;

public class MD5NameGenerator implements FileNameGenerator{
    @Override
    public String generateFileName(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        String ext = name.indexOf(".") == -1 ? "" : name.substring(name.lastIndexOf("."), name.length());
        return MiscUtils.md5(url) + ext;
    }
}

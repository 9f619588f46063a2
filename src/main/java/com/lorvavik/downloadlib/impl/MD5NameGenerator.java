package com.lorvavik.downloadlib.impl;

import com.lorvavik.downloadlib.FileNameGenerator;
import com.lorvavik.downloadlib.utils.MiscUtils;

public class MD5NameGenerator implements FileNameGenerator{
    @Override
    public String generateFileName(String url) {
        String ext = url.indexOf(".") == -1 ? "" : url.substring(url.lastIndexOf("."), url.length());
        return MiscUtils.md5(url) + ext;
    }
}

/*
 * Serializable resource record with id, name, urls, file and resource type, favourite and
 * ownership flags and a size string; qualityOptions lists alternative playback sources, each
 * Option pairing a display name with a url.
 */
package com.lorvavik.prepare.multimedia.beans;

import java.io.Serializable;
import java.util.List;

public class SourceBean implements Serializable {

    public String fileSize;
    public int resId;
    public String resUrl;
    public String name;
    public String fileType;
    public int resType;
    public boolean isFavorite;
    public boolean isMine;
    public String pdfUrl;



    public List<Option> qualityOptions;

    public static class Option {
        public String name;
        public String url;
    }

}

/*
 * Network response wrapper for one page of resources: data holds the page count, the page number
 * and a list of ResourceInfo entries with ids, names, labels, recommendation fields, file and
 * resource types and favourite/ownership flags.
 */
package com.lorvavik.prepare.magicmirror.bean;

import com.lorvavik.phone.commons.net.model.BaseResponseResult;

import java.util.List;

public class MirrorResListResp extends BaseResponseResult {
    public ResourceList data;

    public static class ResourceList {
        public Integer pageCount;
        public Integer pageNum;
        public List<ResourceInfo> list;
    }

    public static class ResourceInfo {
        public Long resId;
        public String name;
        public String resLabel;
        public String recommendName;
        public Integer recommendType;
        public String fileType;
        public Integer resType;
        public Boolean isFavorite;
        public Boolean isMine;
        /**
         * Entries of the same ResourceInfo shape, so one entry can nest child resources to any
         * depth.
         */
        public List<ResourceInfo> resources;
    }
}

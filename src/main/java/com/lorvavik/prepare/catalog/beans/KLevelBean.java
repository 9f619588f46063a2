/*
 * Plain data holder for a tree under one system id; each Children node nests a list of its own
 * type, so the depth is open-ended.
 */
package com.lorvavik.prepare.catalog.beans;

import java.util.List;

/**
 * Description: 知识图谱目录
 */
public class KLevelBean {

    public String systemId;
    public List<Children> children;

    public static class Children {
        public int id;
        public String name;
        public int level;
        public List<Children> children;
    }
}

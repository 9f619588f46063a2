/*
 * Plain data holder for a tree of fixed depth: a system id over ChildrenBeanX nodes, each holding
 * a list of ChildrenBean entries whose own children list has no element type. Unlike KLevelBean's
 * self-nested Children, the depth here is set by how the classes nest, so a level below
 * ChildrenBean has no typed field to hold it.
 */
package com.lorvavik.prepare.catalog.beans;

import java.util.List;

/**
 * Description: 集团组卷目录
 */
public class TestLevel {


    /**
     * systemId : 1
     * children : [{"id":1,"name":"年级","level":1,"children":[{"children":[],"id":3,"level":2,"name":"一年级"},{"children":[],"id":5,"level":2,"name":"二年级"},{"children":[],"id":7,"level":2,"name":"三年级"},{"children":[],"id":9,"level":2,"name":"四年级"},{"children":[],"id":11,"level":2,"name":"五年级"},{"children":[],"id":13,"level":2,"name":"六年级"},{"children":[],"id":15,"level":2,"name":"初一"},{"children":[],"id":17,"level":2,"name":"初二"},{"children":[],"id":19,"level":2,"name":"初三"},{"children":[],"id":21,"level":2,"name":"高一"},{"children":[],"id":23,"level":2,"name":"高二"},{"children":[],"id":25,"level":2,"name":"高三"}]}]
     */

    public int systemId;
    /**
     * In the sample this holds one level-1 node whose children are twelve level-2 entries with odd
     * ids from 3 to 25, each with an empty children list.
     */
    public List<ChildrenBeanX> children;

    public static class ChildrenBeanX {
        /**
         * id : 1
         * name : 年级
         * level : 1
         * children : [{"children":[],"id":3,"level":2,"name":"一年级"},{"children":[],"id":5,"level":2,"name":"二年级"},{"children":[],"id":7,"level":2,"name":"三年级"},{"children":[],"id":9,"level":2,"name":"四年级"},{"children":[],"id":11,"level":2,"name":"五年级"},{"children":[],"id":13,"level":2,"name":"六年级"},{"children":[],"id":15,"level":2,"name":"初一"},{"children":[],"id":17,"level":2,"name":"初二"},{"children":[],"id":19,"level":2,"name":"初三"},{"children":[],"id":21,"level":2,"name":"高一"},{"children":[],"id":23,"level":2,"name":"高二"},{"children":[],"id":25,"level":2,"name":"高三"}]
         */

        public int id;
        public String name;
        public int level;
        public List<ChildrenBean> children;

        /**
         * Its fields are private and it declares no accessors; Java lets code inside TestLevel
         * reach them, but code outside needs reflection.
         */
        public static class ChildrenBean {
            /**
             * children : []
             * id : 3
             * level : 2
             * name : 一年级
             */

            private List<?> children;
            private int id;
            private int level;
            private String name;
        }
    }
}

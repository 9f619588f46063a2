/*
 * Plain data holder for a list of id and name pairs, with toString output for logging.
 */
package com.lorvavik.prepare.catalog.beans;

import java.util.List;

/**
 * Description: 资源目录关联的编写系统
 */
public class KListBean {

    public List<SystemListBean> systemList;

    @Override
    public String toString() {
        // String concatenation calls each SystemListBean's toString, so every id and name appears;
        // a null list prints as null.
        return "KListBean{" +
                "systemList=" + systemList +
                '}';
    }

    public static class SystemListBean {
        public int id;
        public String name;

        @Override
        public String toString() {
            return "SystemListBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}

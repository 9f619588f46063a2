/*
 * Plain data holder for one page of publish history: the page number, the page count and a list of
 * records, each with its timing fields, targets, state and attached resources. It has no logic;
 * every field is public and read or written directly.
 */
package com.lorvavik.prepare.teaching.bean;

import java.util.ArrayList;
import java.util.List;

public class TeachPublishHistoryResBean {

    public int pageNum;
    public int pageCount;
    public ArrayList<PublishHistoryBean> list;

    public static class PublishHistoryBean {
        public int sceneType;
        public long endTimestamp;
        public boolean isExpand;
        public long publishTime;
        public String publishTimeFormat;
        public int resourceCount;
        public String name;
        public int taskId;
        public int duration;
        public int state;
        public int courseType;
        public long courseStartTime;
        public long courseEndTime;
        public String targetList;
        public int targetType;
        public boolean isExpired;
        public long answerPublishTime;
        public String expiredTip;
        public List<ResListBean> resList;

        /**
         * One resource attached to a record, held in resList.
         */
        public static class ResListBean {
            public String fileType;
            public int resId;
            public String resName;
            public int resType;
        }
    }
}

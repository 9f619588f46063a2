/*
 * Network response wrapper whose data carries a single boxed isDistance flag, which can be null as
 * well as true or false.
 */
package com.lorvavik.prepare.magicmirror.bean;

import com.lorvavik.phone.commons.net.model.BaseResponseResult;

public class RemoteLessonPermissionResp extends BaseResponseResult {
    public RemoteLessonPermissionBean data;

    public static class RemoteLessonPermissionBean {
        public Boolean isDistance;
    }
}

// Plain stand-in for UMeng's analytics events (com.umeng.umsdk:common): the served jar's bytecode fails
// verification under Robolectric, and the analytics service can't be had here. Events are logged only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEventObject(Context context, String event, Map<String, Object> values) {
        Log.d("MobclickAgent", event + " " + values);
    }
}

// Plain stand-in for the UMeng share SDK (com.umeng.socialize), not served by any registry: WeChat never calls back here, so the activity has nothing to handle and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** Target of WeChat's callbacks (the app's WXEntryActivity). Closes at once. */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

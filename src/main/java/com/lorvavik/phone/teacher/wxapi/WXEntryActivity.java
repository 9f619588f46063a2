/*
 * Registers an activity in this package that inherits every behaviour of WXCallbackActivity
 * unchanged.
 */
package com.lorvavik.phone.teacher.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

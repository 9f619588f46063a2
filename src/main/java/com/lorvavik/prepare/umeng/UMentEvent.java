/*
 * Reports app usage events to Umeng analytics through MobclickAgent.onEventObject, each public
 * method building an attribute map and sending it under a fixed event id. Most methods go through
 * the private event helper, which adds the current hour and marks one key as "success". The office
 * methods also add device details such as OS release, SDK level, manufacturer, model and CPU ABIs.
 * Every send sits in a try block that only prints the stack trace, so reporting failures never
 * reach callers.
 */
package com.lorvavik.prepare.umeng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Description:app 友盟事件统计
 */
public class UMentEvent {
    public UMentEvent() {

    }

    /**
     * office预打开失败
     * @param context
     */
    public void officePreOpenFalse(Context context, String stuId) {
        try {
            PackageInfo packageInfo = null;
            // If this package lookup throws, the catch below skips the whole event rather than
            // sending it without a version name.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("app_v_name", packageInfo.versionName);
            String osVName = Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT;
            map.put("os_v_name", osVName);

            String manufacturer = Build.MANUFACTURER;
            map.put("manufacturer", manufacturer);

            String model = Build.MODEL;
            map.put("model", model);

            String cpu_abi = Build.CPU_ABI;
            // SUPPORTED_ABIS exists from API 21, so older devices keep the single CPU_ABI value;
            // on newer ones Arrays.toString gives a bracketed list such as "[arm64-v8a,
            // armeabi-v7a]".
            if(android.os.Build.VERSION.SDK_INT > 20) {//Build.VERSION_CODES.LOLLIPOP =21 兼容低版本
                cpu_abi = Arrays.toString(Build.SUPPORTED_ABIS);
            }
            map.put("cpu", cpu_abi);
            map.put("u_id", stuId);
            // Fields are joined with underscores, so stuId "s1" on SDK 29 gives
            // "s1_<manufacturer>_<model>_10_29_[arm64-v8a]"; a null stuId becomes the text "null".
            String manuMoOsCpu = stuId + "_" + manufacturer  + "_" + model + "_" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT + "_" + cpu_abi;
            map.put("manu_mo_os_cpu", manuMoOsCpu);

            MobclickAgent.onEventObject(context, "office_pre_open_false", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tbs安装结束
     * @param context
     */
    public void tbsInstallFinish(Context context, String installResult, int installReason) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // Result and reason share one value, e.g. "done" with reason 3 becomes "done_3".
            map.put("u_install", installResult + "_" + installReason);
            MobclickAgent.onEventObject(context, "tbs_install_f_code", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * office打开成功统计
     * @param context
     */
    public void officeOpenSuccess(Context context) {
        //打开成功总数
        event(context, "office_open_success", "open");
        //打开成功按小时区分统计
        try {
            // This is a second send under the same id "office_open_success", so each successful
            // open reports twice: once from event and once with these device fields.
            Map<String, Object> map = new HashMap<String, Object>();
            Date date = new Date();
            // "HH" is the two-digit 24-hour clock in the device's default time zone, e.g. 14:05
            // gives "14".
            map.put("hour", new SimpleDateFormat("HH", Locale.CHINA).format(date));
            map.put("open", "success");

            StringBuilder builder = new StringBuilder();
            String release = Build.VERSION.RELEASE;
            int sdk = Build.VERSION.SDK_INT;
            String cpu_abi = Build.CPU_ABI;
            if(android.os.Build.VERSION.SDK_INT > 20) {//Build.VERSION_CODES.LOLLIPOP =21
                cpu_abi = Arrays.toString(Build.SUPPORTED_ABIS);
            }
            map.put("cpu", cpu_abi);
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Builds the same combined string as officePreOpenFalse but without a user id prefix.
            map.put("manu_mo_os_cpu", builder.append(manufacturer).append("_").append(model).append("_").append(release).append("_").append(sdk).append("_").append(cpu_abi).toString());
            MobclickAgent.onEventObject(context, "office_open_success", map);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * exercisesOpen 习题打开
     * @param context
     */
    public void exercisesOpen(Context context) {
        event(context, "exercises_open", "open");
    }

    /**
     * 音频播放开始
     * @param context
     */
    public void audioPlay(Context context) {
        event(context, "audio_play", "play");
    }
    /**
     * 视频播放
     * @param context
     */
    public void videoPlay(Context context) {
        event(context, "video_play", "play");
    }

    /**
     * 发布作业
     * @param context
     */
    public void releaseWork(Context context) {
        event(context, "release_work", "release");
    }

    /***
     * 友盟事件统计
     * @param context
     * @param event
     */
    private void event(Context context, String event, String type) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            Date date = new Date();
            //时间：每小时总数
            map.put("hour", new SimpleDateFormat("HH", Locale.CHINA).format(date));
            // The type argument becomes the key and its value is always "success", so audioPlay
            // sends {"hour": "09", "play": "success"} at 9 a.m.
            map.put(type, "success");
            MobclickAgent.onEventObject(context, event, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reports analytics events through MobclickAgent.onEventObject, each public method building a
 * fresh String-keyed map and sending it under a fixed event id. Device details come straight from
 * android.os.Build: the OS as release plus API level, the maker, the model and the CPU ABIs. The
 * shared helper commonParam adds the current hour and marks a caller-chosen key with "success".
 * event() adds the OS string on top of that for the simple open and play events. Every send sits
 * in a try/catch that only prints the stack trace, so a failure in gathering data or reporting
 * never reaches the caller.
 */
package com.lorvavik.phone.commons.umeng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMengEvent {
    /**
     * 预览文档失败事件
     */
    public void officePreOpenFalse(Context context, String uid) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is missing; the catch
            // below swallows it and no event is sent.
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            Map<String, Object> params = new HashMap<>();
            String appVName = packageInfo.versionName;
            params.put("app_v_name", appVName);

            String sdkVName = android.os.Build.VERSION.RELEASE;
            int sdkVInt = android.os.Build.VERSION.SDK_INT;
            // Joined as release and API level, e.g. "11" and 30 give "11:30".
            String osVName = sdkVName + ":" + sdkVInt;
            params.put("os_v_name", osVName);

            String manufacturer = Build.MANUFACTURER;
            params.put("manufacturer", manufacturer);

            String model = Build.MODEL;
            params.put("model", model);
            String cpuName = Build.CPU_ABI;
            // From API 21 the full supported ABI list replaces the single CPU_ABI, formatted by
            // Arrays.toString, e.g. "[arm64-v8a, armeabi-v7a]".
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                cpuName = Arrays.toString(Build.SUPPORTED_ABIS);
            }
            params.put("cpu", cpuName);

            params.put("u_id", uid);

            // Concatenates the same values into one string prefixed with the uid, e.g. uid "42"
            // gives "42_maker_model_11:30_[arm64-v8a]".
            String uMo = uid + "_" + manufacturer + "_" + model + "_" + sdkVName + ":" + sdkVInt + "_" + cpuName;
            params.put("manu_mo_os_cpu", uMo);
            MobclickAgent.onEventObject(context, "office_pre_open_false", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TBS 安装结束事件
     */
    public void tbsInstallFinish(Context context, String u_install, int installFinishCode) {
        try {
            // The code is appended to the install tag, e.g. "abc" and 200 give "abc_200"; a null
            // tag becomes "null_200" through string concatenation.
            String uInstall = u_install + "_" + installFinishCode;
            Map<String, Object> params = new HashMap<>();
            params.put("u_install", uInstall);
            MobclickAgent.onEventObject(context, "tbs_install_f_code", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文档打开成功事件
     */
    public void officeOpenSuccess(Context context) {
        try {
            Map<String, Object> params = new HashMap<>();
            // Adds "hour" and sets "open" to "success" before the device fields are added.
            commonParam("open", params);
            StringBuilder manuMoOsCpuSb = new StringBuilder();
            String sdkVName = android.os.Build.VERSION.RELEASE;
            int sdkVInt = android.os.Build.VERSION.SDK_INT;
            String cpuName = Build.CPU_ABI;
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                cpuName = Arrays.toString(Build.SUPPORTED_ABIS);
            }
            params.put("cpu", cpuName);
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Same join as in officePreOpenFalse but without the uid prefix, and this event
            // carries no os_v_name or u_id entries.
            String manuMoOsCpu = manuMoOsCpuSb.append(manufacturer)
                    .append("_")
                    .append(model).append("_")
                    .append(sdkVName)
                    .append(":")
                    .append(sdkVInt)
                    .append("_")
                    .append(cpuName).toString();
            params.put("manu_mo_os_cpu", manuMoOsCpu);
            MobclickAgent.onEventObject(context, "office_open_success", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 练习题打开事件
     */
    public void exercisesOpen(Context context) {
        event(context, "exercises_open", "open");
    }

    /**
     * 音频播放事件
     */
    public void audioPlay(Context context) {
        event(context, "audio_play", "play");
    }

    /**
     * 视频播放事件
     */
    public void videoPlay(Context context) {
        event(context, "video_play", "play");
    }

    /**
     * 发布事件
     */
    public void releaseWork(Context context) {
        event(context, "release_work", "release");
    }

    /**
     * Shared body of the simple events: commonParam with the caller's key, then os_v_name;
     * timeParam names the key set to "success", e.g. "play".
     */
    private void event(Context context, String eventId, String timeParam) {
        try {
            Map<String, Object> params = new HashMap<>();
            commonParam(timeParam, params);
            String sdkVName = android.os.Build.VERSION.RELEASE;
            int sdkVInt = android.os.Build.VERSION.SDK_INT;
            String osVName = sdkVName + ":" + sdkVInt;
            params.put("os_v_name", osVName);
            MobclickAgent.onEventObject(context, eventId, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void commonParam(String timeParam, Map<String, Object> params) {
        Date date = new Date();
        // Two-digit 24-hour clock in the device's default time zone, e.g. 09:40 gives "09" and
        // 21:05 gives "21".
        SimpleDateFormat formatter = new SimpleDateFormat("HH", Locale.CHINA);
        String hour = formatter.format(date);
        params.put("hour", hour);
        params.put(timeParam, "success");
    }

    /**
     * 文档上课打开事件
     */
    public void officeOpenInClass(Context context, int orientation) {
        try {
            Map<String, Object> params = new HashMap<>();
            commonParam("open", params);
            // Only ORIENTATION_LANDSCAPE gives "landscape"; portrait, square or undefined values
            // all report "portrait".
            String osO = orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
            params.put("orientation", osO);
            String sdkVName = android.os.Build.VERSION.RELEASE;
            int sdkVInt = android.os.Build.VERSION.SDK_INT;
            String osVName = sdkVName + ":" + sdkVInt;
            params.put("os_v_name", osVName);
            MobclickAgent.onEventObject(context, "office_open_in_class", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 报告打开事件
     */
    public void reportOpen(Context context, int role) {
        try {
            Map<String, Object> params = new HashMap<>();
            commonParam("open", params);
            String roleId;
            // Roles 1 and 2 get their own labels; every other value, including 0 and negatives,
            // reports the subject-teacher label.
            switch (role) {
                case 1:
                    roleId = "校长";
                    break;
                case 2:
                    roleId = "班主任";
                    break;
                default:
                    roleId = "学科老师";
                    break;
            }
            params.put("role", roleId);
            MobclickAgent.onEventObject(context, "report_open", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

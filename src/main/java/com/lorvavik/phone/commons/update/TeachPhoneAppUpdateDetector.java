/*
 * Checks the update service for a newer build of one package and reports the result to registered
 * listeners. hasNewVersion builds a JSON batch request, posts it with a generated request id
 * header and blocks on execute() for the reply. It then parses the reply with GsonUtils into
 * UpdateResponseItem and takes the first returned app. Listeners added through
 * addAppUpdateRequestListener are told about that app, or about null, only when a reply body was
 * read. The return value is true exactly when an app entry came back.
 */
package com.lorvavik.phone.commons.update;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lorvavik.appupdate.detect.UpdateResponseItem;
import com.lorvavik.appupdate.library.detect.AppUpdateDetection;
import com.lorvavik.phone.commons.R;
import com.lorvavik.phone.commons.json.GsonUtils;
import com.lorvavik.phone.commons.net.urls.OKUrls;
import com.lorvavik.requestidlibrary.AppRequestId;
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachPhoneAppUpdateDetector implements AppUpdateDetection {

    private List<OnAppUpdateRequestListener> listenerList;

    @Override
    public boolean hasNewVersion(Context context, String pkgname, String channel, int versionCode) {
        String apkUpdateUrl = OKUrls.INSTANCE.getUpgrade_domain() + "appcenter-api/batchupdate";

        // Body sent: apps holds one entry with pkgname and vcode, plus sidlist, tab, ua and os; a
        // JSONException leaves the object partly filled and the request is still sent.
        JSONObject postData = new JSONObject();
        try {
            JSONArray appsArray = new JSONArray();

            JSONObject app = new JSONObject();
            app.put("pkgname", pkgname);
            app.put("vcode", versionCode);
            appsArray.put(app);

            postData.put("apps", appsArray);

            JSONArray sids = new JSONArray();
            sids.put("640");

            postData.put("sidlist", sids);

            postData.put("tab", 1);
            postData.put("ua", "");
            postData.put("os", "android");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = null;

        try {
            PostRequest<String> request = OkGo.<String>post(apkUpdateUrl)
                    .headers("requestid", AppRequestId.genRequestId("73"))
                    .upJson(postData);
            // execute() is synchronous, so this method blocks its calling thread until the reply
            // or an error arrives.
            Response resp = request.execute();
            ResponseBody responseBody = resp.body();
            response = responseBody.string();
        } catch (Exception e) {
            // On any network or read failure response stays null, listeners are not called and
            // false is returned.
            ToastCompat.INSTANCE.toast(context, R.string.play_no_net_error);
        }

        if (response != null)
        {
            UpdateResponseItem item = GsonUtils.fromJson(response, UpdateResponseItem.class);
            UpdateResponseItem.Data.Apps app = null;
            if(item != null){
                UpdateResponseItem.Data  data = item.getData();
                if(data != null){
                    List<UpdateResponseItem.Data.Apps> apps = data.getApps();
                    if(apps != null && !apps.isEmpty()){
                        // Only the first entry is used; the request lists a single package.
                        app = apps.get(0);
                    }
                }
            }

            if(listenerList != null){
                for(OnAppUpdateRequestListener listener : listenerList){
                    // The url is passed separately and is null whenever app is null.
                    listener.onAppUpdate(app, app != null ? app.getUrl() : null);
                }
            }

            return app != null;
        }

        return false;
    }

    @Override
    public <T> void addAppUpdateRequestListener(OnAppUpdateRequestListener<T> listener) {
        // Created on first registration; listeners are kept in the order added and duplicates are
        // not filtered.
        if(listenerList == null){
            listenerList = new ArrayList<>();
        }

        listenerList.add(listener);
    }
}

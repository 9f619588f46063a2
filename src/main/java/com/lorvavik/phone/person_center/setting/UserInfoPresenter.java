/*
 * Fetches the current user's account: it posts the uId as JSON with the token header to the
 * user-info endpoint, tagging the request with this presenter so onDesTory can cancel it. On
 * success it stores the returned AccountBean through AccountManger.updateUserInfo before calling
 * loadUserInfoSuccess, so the listener can read the cache. On error it calls LoadError.
 */
package com.lorvavik.phone.person_center.setting;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.phone.commons.net.convert.JsonCallback;
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper;
import com.lorvavik.phone.person_center.net.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPresenter {
    private UserInfoPresenter.LoadUserInfoListener loadUserInfoListener;

    public UserInfoPresenter(UserInfoPresenter.LoadUserInfoListener loadUserInfoListener) {
        this.loadUserInfoListener = loadUserInfoListener;
    }

    public void startLoadUserInfo() {

        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the exception is only printed and the request goes out without uId.
            jsonObject.put("uId", AccountManger.Companion.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tag is this presenter instance, which is the key cancelTag uses in onDesTory.
        PostRequest<BaseResponseWrapper<AccountBean>> userInfo = OkGo.<BaseResponseWrapper<AccountBean>>post(Urls.User.INSTANCE.getUSER_INFO())
                .tag(this)
                .upJson(jsonObject)
                .headers("token", AccountManger.Companion.getToken());
        userInfo.execute(new JsonCallback<BaseResponseWrapper<AccountBean>>() {
            @Override
            public void onSuccess(Response<BaseResponseWrapper<AccountBean>> response) {
                onFinish();
                AccountBean userInfo = response.body().getData();
                // The cache is written before the listener runs, because MineUserInfoActivity
                // re-reads the cache rather than its argument.
                AccountManger.Companion.updateUserInfo(userInfo);
                loadUserInfoListener.loadUserInfoSuccess(userInfo);
            }


            @Override
            public void onError(Response<BaseResponseWrapper<AccountBean>> response) {
                super.onError(response);
                onFinish();
                loadUserInfoListener.LoadError();
            }
        });
    }

    public void onDesTory() {
        // Cancels every OkGo request tagged with this instance, including one still pending from
        // startLoadUserInfo.
        OkGo.getInstance().cancelTag(this);
    }


    public interface LoadUserInfoListener {
        void loadUserInfoSuccess(AccountBean userInfo);

        void LoadError();
    }
}

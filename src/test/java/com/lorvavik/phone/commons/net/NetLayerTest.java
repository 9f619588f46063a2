/*
 * Sends OkGo requests to the server from Backend.use() at the OKUrls app domain, through an OkHttp
 * client whose one added interceptor is a TokenInterceptor. await() idles the main looper until a
 * callback fills its AtomicReference. One test covers JsonCallback: it parses a permission bean
 * when the token is valid and turns a server error into a ServerException carrying the code and
 * display message. The other covers an unknown token, which reaches the expired-token callback and
 * surfaces as TOKEN_EXPIRED.
 */
package com.lorvavik.phone.commons.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorvavik.phone.commons.net.callback.TokenExpiredCallback;
import com.lorvavik.phone.commons.net.convert.JsonCallback;
import com.lorvavik.phone.commons.net.exception.ServerException;
import com.lorvavik.phone.commons.net.interceptor.TokenInterceptor;
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper;
import com.lorvavik.phone.commons.net.urls.OKUrls;
import com.lorvavik.phone.commons.widgets.Ext;
import com.lorvavik.phone.person_center.permission.PermissionBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import server.Backend;
import server.StubServer;

/** JsonCallback and TokenInterceptor against the stand-in server, reached through the host setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetLayerTest {

    private StubServer server;
    /**
     * The last response passed to the expired-token callback; it stays null until the interceptor
     * calls it.
     */
    private okhttp3.Response expired;

    @Before
    public void setUp() {
        Ext.application = RuntimeEnvironment.getApplication();
        server = Backend.use();
        // Each test installs a new client. Its callback records the response and returns it
        // unchanged, so the request goes on to the callback's error path.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(new TokenExpiredCallback() {
            @Override
            public okhttp3.Response proceed(okhttp3.Response response) {
                expired = response;
                return response;
            }
        })).build());
    }

    /** Sends like the app's models do and waits on the main looper for the callback. */
    private static <T> Response<T> await(AtomicReference<Response<T>> result) throws InterruptedException {
        // Gives up after 10 seconds and returns null, so a callback that never comes fails at the
        // caller instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Callbacks wait on the main looper, which Robolectric runs only when idled; the short
            // sleep gives the network thread time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }


    @Test
    public void jsonCallbackParsesTheBeanOrFailsWithTheServersMessage() throws Exception {
        // A token issued for the named account lets the permission call pass the server's token
        // check.
        String token = server.issueToken(server.accountByName("teacher01"));
        AtomicReference<Response<BaseResponseWrapper<PermissionBean>>> ok = new AtomicReference<>();
        OkGo.<BaseResponseWrapper<PermissionBean>>post(OKUrls.INSTANCE.getApp_domain() + "api/t_app/user/permission")
                .headers("token", token).upJson(new JSONObject())
                .execute(new JsonCallback<BaseResponseWrapper<PermissionBean>>() {
                    @Override
                    public void onSuccess(Response<BaseResponseWrapper<PermissionBean>> response) {
                        ok.set(response);
                    }
                });
        // Only onSuccess is overridden here, so an error leaves ok null until await times out.
        assertTrue(await(ok).body().getData().getAnswerCard());

        AtomicReference<Response<BaseResponseWrapper<Void>>> failed = new AtomicReference<>();
        // An empty data object carries no account or password, so the server answers BAD_PARAM.
        OkGo.<BaseResponseWrapper<Void>>post(OKUrls.INSTANCE.getApp_domain() + "api/t_app/user/login_account")
                .upJson(new JSONObject().put("data", new JSONObject()))
                .execute(new JsonCallback<BaseResponseWrapper<Void>>() {
                    // Both paths fill the reference so await returns either way; the cast below
                    // then requires the error path with a ServerException.
                    @Override
                    public void onSuccess(Response<BaseResponseWrapper<Void>> response) {
                        failed.set(response);
                    }

                    @Override
                    public void onError(Response<BaseResponseWrapper<Void>> response) {
                        failed.set(response);
                    }
                });
        ServerException e = (ServerException) await(failed).getException();
        assertEquals(StubServer.BAD_PARAM, e.getCode());
        assertEquals("请输入账号和密码", e.getDisplayMessage());
    }

    @Test
    public void tokenInterceptorTurnsAnExpiredTokenIntoTheExpiredPath() throws Exception {
        AtomicReference<Response<BaseResponseWrapper<Void>>> r = new AtomicReference<>();
        // An unknown token makes the server report the token as expired.
        OkGo.<BaseResponseWrapper<Void>>post(OKUrls.INSTANCE.getApp_domain() + "api/t_app/user/info")
                .headers("token", "no-such-token").upJson(new JSONObject())
                .execute(new JsonCallback<BaseResponseWrapper<Void>>() {
                    @Override
                    public void onSuccess(Response<BaseResponseWrapper<Void>> response) {
                        r.set(response);
                    }

                    @Override
                    public void onError(Response<BaseResponseWrapper<Void>> response) {
                        r.set(response);
                    }
                });
        ServerException e = (ServerException) await(r).getException();
        assertEquals(StubServer.TOKEN_EXPIRED, e.getCode());
        assertEquals("登录状态已失效，请重新登录", e.getMessage());
        // The request on the recorded response shows which call the interceptor saw expire.
        assertTrue(expired.request().url().toString().endsWith("api/t_app/user/info"));
    }
}

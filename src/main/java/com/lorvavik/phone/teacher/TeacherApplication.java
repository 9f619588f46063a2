/*
 * Bootstraps the teacher phone app at process start by running a fixed sequence of initialisers
 * from onCreate: hot-patch polling, crash capture, privacy-gated SDK setup, logging, activity
 * tracking, a shared OkHttp client, caching, the X5 web core and the download library. A lifecycle
 * listener keeps a weak reference to the most recently started activity in currentActivity.
 * getCurrentActivity and logout read that reference, so logout can open the login screen over the
 * visible page. The token interceptor calls logout from network threads, and logout re-posts
 * itself to the main thread before it touches accounts or UI.
 */
package com.lorvavik.phone.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lorvavik.basic.library.activities.MyActivities;
import com.lorvavik.cache.OkayCache;
import com.lorvavik.commonbusiness.net.interceptor.HttpAddCommonArgsInterceptor;
import com.lorvavik.commonbusiness.net.interceptor.HttpGzipInterceptor;
import com.lorvavik.commonbusiness.net.interceptor.HttpLogInterceptor;
import com.lorvavik.downloadlib.DownloadManager;
import com.lorvavik.downloadlib.DownloadParams;
import com.lorvavik.downloadlib.meta.MetaSqliteStorage;
import com.lorvavik.phone.commons.BaseApplication;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.account.AccountUtil;
import com.lorvavik.phone.commons.agreement.PrivacyProtocolStorage;
import com.lorvavik.phone.commons.initialization.InitializationInstructor;
import com.lorvavik.phone.commons.log.TCsvFormatStrategy;
import com.lorvavik.phone.commons.net.HttpClient;
import com.lorvavik.phone.commons.net.IHttpLog;
import com.lorvavik.phone.commons.net.callback.CommonParamsAdapter;
import com.lorvavik.phone.commons.net.callback.TokenExpiredCallback;
import com.lorvavik.phone.commons.net.interceptor.TokenInterceptor;
import com.lorvavik.phone.commons.umeng.UMInitialization;
import com.lorvavik.phone.commons.utils.AppPageRecord;
import com.lorvavik.phone.commons.widgets.Ext;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.teacher.crash.CrashHandler;
import com.lorvavik.phone.teacher.support.StatusBarActivityLifecycleCallback;
import com.lorvavik.requestidlibrary.AppRequestId;
import com.lorvavik.teacher.phone.widgets.library.activity.ActivityStackManager;
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.entry.ApplicationLike;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TeacherApplication extends BaseApplication {
    /**
     * Holds the TinkerPatch application-like object that initThink obtains and passes to
     * TinkerPatch.init.
     */
    ApplicationLike tinkerApplicationLike;

    @Override
    public void onCreate() {
        super.onCreate();
        Ext.application = this;
        MyActivities.INSTANCE.init(this);
        // Patch setup runs before every other initialiser.
        initThink();

        // The crash handler is installed before the remaining initialisers, so an uncaught
        // exception thrown by them on this thread is written to the crash log.
        initCrashLog();
        initializationInstruct();
        initStatusBar();
        initLog();
        initActivityStack();
        initNetWork();
        initDataCache();
        initTencentX5();
        initDownload();
        initImageLoader();
        initActivityRecord();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any code that needs classes from them runs.
        MultiDex.install(this);
    }

    /**
     * 初始化statusBar
     */
    private void initStatusBar() {
        //注册状态栏颜色自定义字体颜色的callback
        StatusBarActivityLifecycleCallback callback = new StatusBarActivityLifecycleCallback();
        // Stores the started activity and clears it only when that same activity stops. When A
        // starts B, B's onStart comes before A's onStop, so A stopping leaves B as the current
        // activity.
        callback.setChangeActivityListener(new StatusBarActivityLifecycleCallback.ChangeActivityListener() {

            @Override
            public void onStart(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onStopped(Activity activity) {
                if (null != currentActivity && currentActivity.get().equals(activity)) {
                    currentActivity = null;
                }
            }
        });
        registerActivityLifecycleCallbacks(callback);
    }

    private void initTencentX5() {
        QbSdk.setDownloadWithoutWifi(true);

        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Logger.t("tencent").d("onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                // Announces completion of the X5 view setup as an app-wide broadcast, so other
                // components can wait for it instead of polling.
                TeacherApplication.this.getApplicationContext().sendBroadcast(new Intent("tencent.x5.view.init.finish"));
                Logger.t("tencent").d("onViewInitFinished" + b);
            }
        });
    }

    private void initLog() {
        // methodCount 0 drops the stack-frame block from each logcat entry and showThreadInfo
        // false drops the thread line, leaving only the message.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returning true sends every priority and tag to logcat, whatever the build type.
                return true;
            }
        });
        // getExternalFilesDir returns null when external storage is unavailable, so the CSV path
        // falls back to internal files.
        File loggerDir = getExternalFilesDir("logger");
        TCsvFormatStrategy csvStrategy = TCsvFormatStrategy.newBuilder((loggerDir != null ? loggerDir : getFilesDir()).getAbsolutePath())
                .build();
        Logger.addLogAdapter(new DiskLogAdapter(csvStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // With false here the disk adapter receives no messages, so nothing reaches the
                // CSV files.
                return false;
            }
        });
    }

    private void initActivityStack() {
        ActivityStackManager.getInstance().reigster(this);
    }

    /**
     * 初始化网络框架
     */
    private void initNetWork() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added. The requestid header is added
        // first, so the logging, token and gzip interceptors all see the request with that header.
        builder.addInterceptor(new HttpAddCommonArgsInterceptor(new CommonParamsAdapter() {
            @Override
            public void addHeader(okhttp3.Request.Builder builder) {
                builder.addHeader("requestid", AppRequestId.genRequestId("73"));
            }

            @Override
            public void addQueryParams(Request request, HttpUrl.Builder builder) {

            }

            @Override
            public void addPostParams(Request request, Request.Builder builder) {

            }
        }));
        builder.addInterceptor(new HttpLogInterceptor(new IHttpLog() {
            @Override
            public void e(String msg) {
                Logger.e(msg);
            }

            @Override
            public void e(String tag, String msg) {
                Logger.t(tag).e(msg);
            }

            @Override
            public void d(String tag, String msg) {
                Logger.t(tag).d(msg);
            }
        }));
        // When the token interceptor reports an expired token, the app is logged out and the
        // original response is still returned to the caller unchanged.
        builder.addInterceptor(new TokenInterceptor(new TokenExpiredCallback() {
            @Override
            public Response proceed(Response response) {
                Logger.e("TokenInterceptor Token失效 ");
                TeacherApplication.this.logout();
                return response;
            }
        }));
        builder.addInterceptor(new HttpGzipInterceptor());
        // Each phase gets 10000 ms, that is 10 s.
        builder.readTimeout(10000, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(10000, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);   //全局的连接超时时间
        // OkHttp itself does not retry failed connections; the OkGo retry count set below is a
        // separate setting.
        builder.retryOnConnectionFailure(false);
        // Keeps up to 10 idle connections, each for up to 60 * 1000 ms = 60 s.
        builder.connectionPool(new ConnectionPool(10, 60 * 1000, TimeUnit.MILLISECONDS));
        // 自动管理cookie
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        // https使用系统默认的证书校验和域名校验
        final OkHttpClient okHttpClient = builder.build();
        // Raises the per-host limit on concurrent calls from OkHttp's default of 5 to 10. Calls
        // beyond that wait in the dispatcher queue.
        okHttpClient.dispatcher().setMaxRequestsPerHost(10);
        // OkGo and HttpClient get the same client instance, so both share interceptors, connection
        // pool and the in-memory cookie jar, and those cookies are lost when the process ends.
        OkGo.getInstance().init(this)
                .setOkHttpClient(okHttpClient)
                //全局统一缓存模式
                .setCacheMode(CacheMode.NO_CACHE)
                //全局统一缓存时间
                .setCacheTime(-1)
                //全局统一超时重连次数
                .setRetryCount(2);

        HttpClient.INSTANCE.setClient(okHttpClient);
    }

    /**
     * 初始化数据缓存相关的工具类
     */
    private void initDataCache() {
        OkayCache.INSTANCE.init(this);
    }


    /**
     * 初始化下载库
     */
    private void initDownload() {
        File documentsDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // Downloads go to a document subfolder of the external Documents directory, or of internal
        // files when external storage is unavailable.
        File dir = new File((documentsDir != null ? documentsDir : getFilesDir()).getAbsolutePath() + "/document");
        DownloadParams downloadParams = new DownloadParams
                .Builder(getApplicationContext())
                .setConnectTimeOutMs(15000)
                .setReadTimeOutMs(15000)
                .setMetaStorage(new MetaSqliteStorage(getApplicationContext()))
                .setCacheFolder(dir)
                .build();
        DownloadManager.getInstance().init(downloadParams);
    }

    private void initCrashLog() {
        // The true argument makes the handler also write each crash to a file, not only to logcat.
        CrashHandler crashHandler = new CrashHandler(this, true);
        crashHandler.init();
    }

    private void initImageLoader() {

    }

    @Override
    public Activity getCurrentActivity() {
        // Returns null both when no activity is started and when the referenced activity has been
        // garbage-collected.
        return currentActivity != null ? currentActivity.get() : null;
    }

    /**
     * 初始化tinkerFix热更量
     */
    private void initThink() {
        tinkerApplicationLike = TinkerPatchApplicationLike.getTinkerPatchApplicationLike();
        // When the screen turns off, a rolled-back patch is cleared and a pending patch takes
        // effect by restart. Update checks are spaced one hour apart.
        TinkerPatch.init(tinkerApplicationLike)
                .reflectPatchLibrary()
                .setPatchRollbackOnScreenOff(true)
                .setPatchRestartOnSrceenOff(true)
                .setFetchPatchIntervalByHours(1);
        // 每隔1个小时去访问后台是否有更新
        Log.d("MyApplication", "Current patch version is " + TinkerPatch.with().getPatchVersion());
        // Starts the recurring check using the interval set above.
        TinkerPatch.with().fetchPatchUpdateAndPollWithInterval();
    }

    /**
     * 强制被重新登陆
     */
    @Override
    public void logout() {
        // Called from an OkHttp thread by the token callback, so it re-posts itself to the main
        // looper and returns. Everything below therefore runs on the main thread only.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(this::logout);
            return;
        }
        //用户数据退出登陆的数据
        AccountManger.Companion.clearAccountInfo();
        //处理退出
        if (currentActivity != null && currentActivity.get() != null) {
            LoginAccountActivity.startLogin(currentActivity.get());
        } else {
            LoginAccountActivity.startLogin(getApplicationContext());
        }
        ToastCompat.INSTANCE.customToast(this, com.lorvavik.phone.teacher.R.string.token_invalid_by_login);
        AccountUtil.Companion.clearActivity();
        Logger.e("Token失效，重新登陆!");
    }

    /**
     * 初始化activity 数据 记录
     */
    private void initActivityRecord() {
        AppPageRecord.INSTANCE.init(this);
    }

    private void initDomain() {
    }

    private void initializationInstruct() {
        InitializationInstructor.INSTANCE.initFirst(this);
        InitializationInstructor.INSTANCE.addComponent(new UMInitialization());
        InitializationInstructor.INSTANCE.preInit(this);
        // Authorisation is granted only when the privacy protocol no longer needs the user's
        // consent. Full component initialisation follows only if that succeeds; otherwise init is
        // not called here.
        InitializationInstructor.INSTANCE.authorize(this,!PrivacyProtocolStorage.INSTANCE.needUserAgreePrivacyProtocol());
        if(InitializationInstructor.INSTANCE.isAuth()){
            InitializationInstructor.INSTANCE.init(this);
        }
    }
}

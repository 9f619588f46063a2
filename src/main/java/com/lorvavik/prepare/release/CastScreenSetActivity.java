/*
 * Screen-cast settings page that shows a WebView loading an H5 page whose url is the projection
 * base url plus a platform parameter set to the lowercase device manufacturer, and a row that
 * opens the system Settings screen. onCreate binds views, then listeners, then configures the
 * WebView, and only then loads the page, so the clients and settings are in place before loadUrl
 * runs. The isResume flag, flipped by onResume and onPause, gates the progress bar driven by the
 * chrome client. On destroy the WebView is blanked, its cache and history cleared, and it is
 * destroyed in a posted task.
 */
package com.lorvavik.prepare.release;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavik.okaytitlebar.TitleBar;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.net.Urls;
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * @名称: CastScreenSetActivity
 * @描述: 投屏设置
 */
public class CastScreenSetActivity extends AppCompatActivity {
    private WebView webView;
    private TitleBar titleBar;
    private FrameViewLayout frameView;
    private ProgressBar webProgressBar;
    private LinearLayout webLayout;
    private FrameLayout progressLayout;
    private TextView tv_android_phone;
    private TextView tv_cv_screen;
    private RelativeLayout rl_set;
    /**
     * Fallback platform value sent when Build.MANUFACTURER is null or empty; it is already
     * lowercase, so toLowerCase leaves it as is.
     */
    public static final String UNKNOWN = "unknown";

    //空白Url
    private String emptyUrl = "about:blank";
    /**
     * Starts false and becomes true only in onResume, so progress callbacks that arrive while the
     * page is not in front hide the bar rather than show it.
     */
    private boolean isResume;//判断界面是否在前台

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_screen_set);
        // initView must come first because every later step dereferences the views it finds;
        // initWebView must precede initData so the client, chrome client and settings apply to the
        // first load.
        initView();
        initListener();
        initWebView(webView);
        initData();
    }

    private void initView() {
        webView = findViewById(R.id.webView);
        titleBar = findViewById(R.id.titleBar);
        frameView = findViewById(R.id.frameView);
        webProgressBar = findViewById(R.id.webProgressBar);
        frameView = findViewById(R.id.frameView);
        webLayout = findViewById(R.id.webLayout);
        progressLayout = findViewById(R.id.progressLayout);
        tv_android_phone = findViewById(R.id.tv_android_phone);
        tv_cv_screen = findViewById(R.id.tv_cv_screen);
        rl_set = findViewById(R.id.rl_set);
    }

    private void initListener() {
        titleBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rl_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SETTINGS opens the top-level system Settings screen rather than any
                // specific casting panel.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        titleBar.setNavigationTitle("投屏");

        StringBuilder h5UrlBuilder = new StringBuilder();
        // The base url is appended to directly with platform=, so it must already end in ? or &
        // for the query to be well formed; a MANUFACTURER value of ABC yields ...platform=abc.
        h5UrlBuilder.append(Urls.Release.INSTANCE.getH5_PAGE_PROJECTION())
                .append("platform=").append(getManufacturer());
        String h5Url = h5UrlBuilder.toString();
        Log.e("app", h5Url);
        webView.loadUrl(h5Url);
    }


    /**
     * 初始化WebView
     */
    private void initWebView(WebView mWebView) {
        WebSettings settings = mWebView.getSettings();
        // initWebViewSettings reads the webView field, not the mWebView parameter, so it
        // configures the same view only because onCreate passes that field in.
        initWebViewSettings();
        settings.setJavaScriptEnabled(true);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时停止加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the host handled the navigation, so a null url
                // is simply dropped; any other url goes to the default handling, which lets the
                // WebView load it itself.
                if (url == null) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // Called for every request the page makes, subresources included, and on a WebView
                // worker thread rather than the main thread.
                String urlStr = request.getUrl().toString();

                // A request whose url contains the configured fragment from Urls.Release gets an
                // empty response with null mime type, encoding and body, so that load yields
                // nothing; every other request returns the default null, letting the WebView fetch
                // it normally.
                if (urlStr.contains(Urls.Release.INSTANCE.getTAOBAO_TB_OPEN())) {
                    return new WebResourceResponse(null, null, null);
                } else
                    return super.shouldInterceptRequest(view, request);
            }
        };
        mWebView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.e("app", "progress = " + newProgress);
                // When not in front the bar is hidden regardless of progress; in front it is shown
                // only for progress 1 through 98, so 50 shows it half filled while 0, 99 and 100
                // hide it.
                if (!isResume) {
                    webProgressBar.setVisibility(View.GONE);
                } else {
                    if (newProgress > 0 && newProgress < 99) {
                        webProgressBar.setVisibility(View.VISIBLE);
                        webProgressBar.setProgress(newProgress);
                    } else {
                        webProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        };

        mWebView.setWebChromeClient(webChromeClient);
        // Keeps the chrome client on the view as its tag, so code holding only the WebView can get
        // it back by casting getTag().
        mWebView.setTag(webChromeClient);//此处方便获取
    }

    /**
     * 初始化WebView设置
     */
    private void initWebViewSettings() {
        // LOAD_NO_CACHE, set last below, bypasses the HTTP cache, so each visit fetches the H5
        // page fresh from the network while DOM storage still keeps page data.
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Lets page script call window.open without a user gesture; because multiple windows are
        // disabled below, such opens load into this same WebView instead of a new one.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件
        webSettings.setBuiltInZoomControls(true);
        //是否使用一般宽度视口(viewport)，尽可能大的和最小的缩放
        webSettings.setUseWideViewPort(true);
        //不支持js多窗口
        webSettings.setSupportMultipleWindows(false);

        //设置是否开启应用程序缓存机制
        webSettings.setAppCacheEnabled(true);
        //开启本地DOM存储机制
        webSettings.setDomStorageEnabled(true);
        //是否使用地理定位
        webSettings.setGeolocationEnabled(true);
        //设置应用程序缓存容量
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so a load still running in the background hides the bar; resuming does
        // not show it again until the next progress callback.
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown is posted to the view's message queue, so it runs on the main thread after
        // onDestroy has returned.
        clearWeb();

    }

    private void clearWeb() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Loading about:blank first stops the current page and its scripts;
                // clearCache(true) also removes disk cache files, and destroy must come last
                // because the WebView is unusable afterwards.
                webView.loadUrl(emptyUrl);
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
            }
        });
    }

    /**
     * Returns Build.MANUFACTURER lowercased with the default locale, or unknown when it is null or
     * empty.
     */
    private String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer.toLowerCase();
        }
        return UNKNOWN.toLowerCase();
    }

    /**
     * Returns an empty string for null or empty input and whenever encoding throws; otherwise it
     * re-decodes the default-charset bytes as UTF-8, which leaves the text unchanged on Android
     * where UTF-8 is the default, then percent-encodes it, so a b&c becomes a+b%26c.
     */
    public static String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            return "";
        }

        try {
            String str = new String(paramString.getBytes(), StandardCharsets.UTF_8);
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception localException) {

        }
        return "";
    }
}

/*
 * Shows a document resource inside a WebView: onCreate reads a ReadDocumentBean from the intent
 * extra "readDocument" and asks CoursewarePresenter for the file info, and the results come back
 * through the IReadDocumentView methods. showLoading switches to the progress layout, and a
 * failure or null result shows the error layout, whose retry button repeats the request. A success
 * sets the title, builds a viewer URL from the file's suffix and resource URL and loads it, and
 * for "ppt" files the WebView is resized on each orientation change. The title bar and content
 * area come from a pluggable detail style whose lifecycle calls follow the activity's, and
 * onDestroy tears the WebView down.
 */
package com.lorvavik.prepare.detail;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavik.phone.commons.resource.DetailManger;
import com.lorvavik.phone.commons.resource.ResourceUtil;
import com.lorvavik.phone.commons.resource.beans.ReadDocumentBean;
import com.lorvavik.phone.commons.umeng.UMengEvent;
import com.lorvavik.phone.commons.views.OkErrorView;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.FileInfoBean;
import com.lorvavik.prepare.net.Urls;
import com.lorvavik.prepare.release.presenter.CoursewarePresenter;
import com.lorvavik.prepare.release.view.IReadDocumentView;
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout;

public class ReadDocumentFormWebViewActivity extends AppCompatActivity implements IReadDocumentView {

    private WebView webView;
    private ProgressBar webProgressBar;
    private FrameViewLayout frameView;
    private CoursewarePresenter coursewarePresenter;
    private ReadDocumentBean readDocumentBean;
    private FileInfoBean fileInfo;
    private OkErrorView errorLayout;
    private LinearLayout normalLl;
    private FrameLayout progressLayout;
    /**
     * Blank page loaded in clearWeb just before the WebView's cache and history are cleared and it
     * is destroyed.
     */
    private String emptyUrl = "about:blank";
    /**
     * Taken from DetailManger when one is registered, else a local DetailStyle; set in onCreate
     * and set to null in onDestroy.
     */
    private DetailManger.IDetailViewStyle detailViewStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_docment_form_web_view);
        webView = findViewById(R.id.webView);
        webProgressBar = findViewById(R.id.webProgressBar);
        frameView = findViewById(R.id.frameView);
        normalLl = findViewById(R.id.normalLl);
        errorLayout = findViewById(R.id.errorLayout);
        progressLayout = findViewById(R.id.progressLayout);
        initStyle();
        initListener();
        // This is the WebView overload, which installs settings and clients; the String overload
        // runs later for resizing.
        initWebView(webView);
        // Must come after initListener, because the request goes through the coursewarePresenter
        // created there.
        initData();
        ResourceUtil.INSTANCE.addTouPingIfNeeded(this, getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on initStyle having assigned detailViewStyle in onCreate; it stays set until
        // onDestroy.
        detailViewStyle.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        detailViewStyle.onStop();
    }

    private void initStyle() {
        detailViewStyle = DetailManger.Companion.getDetailStyle();
        // Falls back to the local DetailStyle when DetailManger returns none, so the lifecycle
        // calls below have an object to use.
        if (detailViewStyle == null) {
            detailViewStyle = new DetailStyle();
        }
        // The casts need frameView and titleBarLayout to be ViewGroups in the layout.
        detailViewStyle.addDetailContentOperation(this, (ViewGroup) findViewById(R.id.frameView));
        detailViewStyle.getTitleView(this, (ViewGroup) findViewById(R.id.titleBarLayout));
    }

    private void initListener() {
        // The activity is passed for both arguments; it implements IReadDocumentView, whose
        // methods below take the loading, success and failure results.
        coursewarePresenter = new CoursewarePresenter(this, this);
        errorLayout.addRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does something only after initData stored a bean; without the extra the
                // button has no effect.
                if (readDocumentBean != null) {
                    getCourseWareInfo(readDocumentBean);
                }
            }
        });
    }

    /**
     * True between onResume and onPause; the chrome client hides the progress bar while it is
     * false.
     */
    private boolean isResume;

    /**
     * Called with the file type on each successful info response; fileType must be non-null
     * because toLowerCase is called on it. Only "ppt" in any letter case resizes, and every type
     * sends the analytics event.
     */
    private void initWebView(String fileType) {
        switch (fileType.toLowerCase()) {
            case "ppt":
                resizeWebView();
                break;
            default:
        }
        umEvent();
    }

    private void umEvent() {
        // Sends the current orientation with the event, so it fires once on load and again on each
        // configuration change after that.
        new UMengEvent().officeOpenInClass(this, this.getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // fileInfo is set only after a successful response with a non-empty name, so configuration
        // changes before that do nothing here.
        if (fileInfo != null) {
            switch (fileInfo.getFileType().toLowerCase()) {
                case "ppt":
                    resizeWebView();
                    break;
                default:
            }
            umEvent();
        }
    }

    /**
     * ppt文件,原文预览模式，webview的尺寸跟随横竖屏切换改变大小
     */
    private void resizeWebView(){
        // Portrait reuses the existing params so their other LinearLayout settings are kept;
        // landscape replaces them with new MATCH_PARENT params.
        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            DisplayMetrics outMetrics = new DisplayMetrics();
            // getRealMetrics reports the full display size, including the system bar areas, so w
            // and h are the whole screen.
            getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);

            float w = outMetrics.widthPixels;//屏幕宽度
            float h = outMetrics.heightPixels;//屏幕高度

            Params.width = (int) w;
            // The height is w*w/h, which scales the width by the screen's own width-to-height
            // ratio; on a 1080x2340 portrait screen it is 1080/2340*1080, about 498.46, and the
            // int cast gives 498 pixels.
            Params.height = (int) (w / h * w);
            webView.setLayoutParams(Params);
        }
    }
    
    private void initData() {
        if (getIntent() != null) {
            // Any exception while reading the extra, such as a failed cast, is caught; no request
            // is then made and the screen keeps its layout's starting visibility.
            try {
                if (getIntent().hasExtra("readDocument")) {
                    readDocumentBean = (ReadDocumentBean) getIntent().getSerializableExtra("readDocument");
                    if (readDocumentBean != null) {
                        getCourseWareInfo(readDocumentBean);
                    }
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    private void getCourseWareInfo(ReadDocumentBean readDocumentBean) {
        coursewarePresenter.getCourseWareInfo(readDocumentBean);
    }

    private void initWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Applies the shared settings to the field webView, which is the same object as the
        // parameter when called from onCreate.
        initWebViewSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses any page with a certificate error, so that load fails rather
                // than going on.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for URLs that contain this scheme and host stops the WebView from
                // navigating to them.
                if (url != null && url.contains("tbopen://m.taobao.com")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Matching subresource requests get an empty response with null MIME type,
                // encoding and stream, so nothing is fetched for them.
                if (url.contains(Urls.Release.INSTANCE.getTAOBAO_TB_OPEN())) {
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.e("app", "progress = " + newProgress);
                // The bar shows only while resumed and while progress is strictly between 0 and
                // 99; for example 50 shows it at 50, while 99, 100 or a paused activity hides it.
                if (isResume) {
                    if (newProgress > 0 && newProgress < 99) {
                        webProgressBar.setVisibility(View.VISIBLE);
                        webProgressBar.setProgress(newProgress);
                    } else {
                        webProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    webProgressBar.setVisibility(View.GONE);
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // Stored as the view's tag, the client can be fetched back through webView.getTag().
        webView.setTag(webChromeClient);
    }

    private void initWebViewSettings() {
        // Reads the field webView, not a parameter, so the field must be assigned before
        // initWebView runs.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        webSettings.setSupportMultipleWindows(false);// 不允许多窗口
        webSettings.setAppCacheEnabled(true);// 应用可以有缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);// 设置缓存Application cache存储的容量大小
        // LOAD_NO_CACHE makes page loads skip the HTTP cache and go to the network each time.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);//webview在加载URL时默认采用改值定比例正常显示
    }

    /**
     * Each argument is a View visibility constant; every caller here makes exactly one of content,
     * error and progress visible.
     */
    private void showView(int normalLl_VISIBLE, int errorLayout_VISIBLE, int progressLayout_VISIBLE) {
        normalLl.setVisibility(normalLl_VISIBLE);
        errorLayout.setVisibility(errorLayout_VISIBLE);
        progressLayout.setVisibility(progressLayout_VISIBLE);
    }

    @Override
    public void showLoading() {
        showView(View.GONE, View.GONE, View.VISIBLE);
    }

    @Override
    public void requestResourceInfoSuccess(FileInfoBean fileInfoBean) {
        // A null result is handled like a failure and shows the error layout with its retry
        // button.
        if (fileInfoBean == null) {
            showView(View.GONE, View.VISIBLE, View.GONE);
            return;
        }
        // With an empty name, neither fileInfo nor the title is set, so later rotations do not
        // resize a ppt, though the page below still loads.
        if (fileInfoBean != null && !TextUtils.isEmpty(fileInfoBean.getName())) {
            this.fileInfo = fileInfoBean;
            try {
                // Exceptions from the style while setting the title are swallowed so the document
                // still loads.
                detailViewStyle.setNavigationTitle(fileInfoBean.getName());
            } catch (Exception e) {

            }

        }

        String owaUrl = ResourceUtil.INSTANCE.getResourceOwaUrl(fileInfoBean.getFileSuffixes(), fileInfoBean.getResUrl());
        // Runs the String overload, which resizes for ppt and sends the analytics event before the
        // URL is loaded.
        initWebView(fileInfoBean.getFileType());
        showView(View.VISIBLE, View.GONE, View.GONE);
        webView.loadUrl(owaUrl);
        Log.e("app", owaUrl);
    }

    @Override
    public void requestResourceInfoFailed(int code) {
        showView(View.GONE, View.VISIBLE, View.GONE);
    }

    @Override
    public void downLoadFinish(String resourcePath) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearWeb only posts its work to the WebView's queue, so the teardown does not happen
        // during this call.
        clearWeb();
        if (detailViewStyle != null) {
            // The style is told to clean up, then passed to DetailManger.clearDetailTitle, in that
            // order, before the reference is dropped.
            detailViewStyle.onDestroy();
            DetailManger.Companion.clearDetailTitle(detailViewStyle);
            detailViewStyle = null;
        }
    }

    private void clearWeb() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The order matters: a blank page is loaded, cache and history are cleared, and
                // the view is detached from its parent, all before destroy, since a WebView should
                // leave the view tree before it is destroyed.
                webView.loadUrl(emptyUrl);
                webView.clearCache(true);
                webView.clearHistory();
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
            }
        });
    }
}

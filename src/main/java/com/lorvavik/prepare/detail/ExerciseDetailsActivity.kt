/*
 * Shows an exercise resource in a web view after checking the launch intent, the resource type and
 * the saved login token. onCreate sets the orientation from the launch extra, then runs the init
 * steps in a fixed order: detail style, then web view, which stores the resource, then title bar.
 * The page gets the token through a script bridge. When either side finds the token invalid, the
 * account is cleared, login opens and the web view is torn down. A FrameWrapper over the content
 * switches between the page and the error layout, whose retry button steps back or reloads.
 */
package com.lorvavik.prepare.detail

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.account.AccountUtil
import com.lorvavik.phone.commons.net.urls.OKUrls
import com.lorvavik.phone.commons.net.utils.NetworkUtils
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceConstant
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.umeng.UMengEvent
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.prepare.R
import com.lorvavik.prepare.commons.BaseWebView
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class ExerciseDetailsActivity: AppCompatActivity() {
    /**
     * Intent extra keys for the Resource parcel and the launch source.
     */
    private val resourceBeanKey = ResourceConstant.ExtraKey.RESOURCE_BEAN
    private val FORM_TYPE = ResourceConstant.ExtraKey.FORM_TYPE

    var frameWrapper: FrameWrapper? = null
    /**
     * Launch source read from the intent, 0 when absent; only 2 allows sensor rotation, and every
     * other value keeps portrait.
     */
    var fromType: Int? = null
    private var detailStyle: DetailManger.IDetailViewStyle? = null
    /**
     * True between onResume and onPause; while it is false, the progress callback keeps the bar
     * hidden.
     */
    private var isResume: Boolean = false
    /**
     * Set only by initWebView once the intent carries a resource with a resId; initTitleView
     * checks isInitialized before reading it.
     */
    private lateinit var resource: Resource

    override fun onCreate(savedInstanceState: Bundle?) {
        fromType = intent.getIntExtra(FORM_TYPE, 0)
        // 横竖屏控制
        requestedOrientation =
            if (fromType == 2)
                ActivityInfo.SCREEN_ORIENTATION_SENSOR
            else
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prepare_exercise_detail)
        // Order matters: initWebView uses detailStyle, and initTitleView returns early unless
        // initWebView stored the resource.
        initDetailStyle()
        initWebView()
        initTitleView()
        initErrorView()
        initEvent()
        initData()
        ResourceUtil.addTouPingIfNeeded(this, intent)
    }

    private fun initDetailStyle() {
        // Falls back to a local DetailStyle when the manager has none, so detailStyle is non-null
        // after this call.
        detailStyle = DetailManger.getDetailStyle() ?: DetailStyle()
    }

    private fun initData() {
        if (fromType != 1) {
            fromType?.let {
            }
        }
    }

    val SERVER_BASE_URL = OKUrls.app_domain

    private fun initErrorView() {
        findViewById<OkErrorView>(R.id.errorLayout)
            .addRetryClickListener {
                // An offline retry only shows a toast and leaves the error layout up.
                if (NetworkUtils.isNetWork(this@ExerciseDetailsActivity)) {
                    frameWrapper?.setFrame(0)
                    val webView = findViewById<BaseWebView>(R.id.webView)
                    // Steps back when the page has history; otherwise rebuilds the detail URL the
                    // same way initWebView does.
                    if (webView.canGoBack()) {
                        webView.goBack()

                    } else {
                        webView.loadUrl(
                            SERVER_BASE_URL + resources.getString(
                                R.string.prepare_lessons_exercise_detail_url,
                                resource.resId!!.toInt(),
                                resource.resType
                            )
                        )
                    }
                } else {
                    ToastCompat.customToast(this@ExerciseDetailsActivity, R.string.catalog_net_error)
                }
            }
    }

    private fun initEvent() {
        //友盟统计：打开练习
        UMengEvent().exercisesOpen(this)
    }

    private fun initWebView() {
        val resource = this.intent.getParcelableExtra<Resource>(resourceBeanKey)
        // A missing resource or resId finishes the activity before resource is set, so
        // initTitleView later does nothing.
        if (resource == null || resource.resId == null) {
            ToastCompat.customToast(applicationContext, R.string.prepare_exercise_detail_no_resource)
            finish()
            return
        }

        this.resource = resource
        var token = AccountManger.getToken()
        // Only resTypes 2 and 201 are shown; for example, resType 3 gives a toast and finish(),
        // though resource stays set.
        if (resource.resType != 2
            && resource.resType != 201
        ) {
            ToastCompat.customToast(
                applicationContext,
                R.string.prepare_exercise_detail_no_exercise
            )
            finish()
        } else if (token == null || token.isEmpty()) {
            ToastCompat.customToast(applicationContext, "用户登录失效")
            onTokenInvalid()
        } else {
            detailStyle?.setDetail(resource.resId.toString(), resource)
            frameWrapper = FrameWrapper(
                findViewById<FrameViewLayout>(R.id.exerciseContent), R.style.HomeFrameStyle
            )

            val webView = findViewById<BaseWebView>(R.id.webView)
            webView.webViewClient = object : WebViewClient() {
                override fun onReceivedError(
                    webView: WebView?,
                    p1: Int,
                    p2: String?,
                    p3: String?
                ) {
                    // Replaces the failed page with a blank one and swaps the content frame to the
                    // error layout, where retry can reload.
                    webView?.loadUrl("about:blank")
                    frameWrapper?.setFrame(R.id.errorLayout)
                    super.onReceivedError(webView, p1, p2, p3)
                }
            }
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                    super.onProgressChanged(webView, newProgress)
                    if (isResume) {

                        //根据进度，显示或隐藏进度条
                        if (newProgress < 0 || 99 < newProgress) {
                            findViewById<ProgressBar>(R.id.webProgressBar)?.visibility = View.GONE
                        } else {
                            findViewById<ProgressBar>(R.id.webProgressBar)?.visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.webProgressBar)?.progress = newProgress
                        }
                    } else {
                        findViewById<ProgressBar>(R.id.webProgressBar)?.visibility = View.GONE
                    }
                }
            }
            //获取token
            webView.addJavascriptInterface(ExerciseJavaScrip(token, webView) {
                onTokenInvalid()
            }, ExerciseJavaScrip.Bean.key)
            // When offline, nothing is loaded and the error layout is shown. The URL is the app
            // domain plus the resource string, formatted with resId as an Int and resType.
            if (NetworkUtils.isNetWork(this)) {
                frameWrapper?.setFrame(0)
                webView.loadUrl(
                    SERVER_BASE_URL + resources.getString(
                        R.string.prepare_lessons_exercise_detail_url,
                        resource.resId!!.toInt(),
                        resource.resType
                    )
                )
            } else {
                frameWrapper?.setFrame(R.id.errorLayout)
            }
        }

    }

    private fun initTitleView() {
        if (!this::resource.isInitialized) return
        detailStyle?.run {
            addDetailContentOperation(
                this@ExerciseDetailsActivity,
                findViewById<FrameViewLayout>(R.id.exerciseContent)!!
            )
            // resId was checked for null in initWebView before resource was assigned.
            setIsFavorite(resource.resId!!, resource.isFavorite, resource.resType)
            getTitleView(
                this@ExerciseDetailsActivity,
                findViewById<FrameLayout>(R.id.titleBarLayout)!!
            )
            // The first title callback tears down the web view through clearWeb.
            setTitleClick(
                {
                    clearWeb()

                },
                {

                },
                {


                })

        }
    }

    override fun onStart() {
        super.onStart()
        detailStyle?.onStart()
    }

    override fun onStop() {
        super.onStop()
        detailStyle?.onStop()
    }

    override fun onResume() {
        isResume = true
        findViewById<BaseWebView>(R.id.webView).onResume()
        super.onResume()
    }

    override fun onPause() {
        // Clearing isResume makes later progress callbacks keep the bar hidden until onResume.
        isResume = false
        findViewById<BaseWebView>(R.id.webView).onPause()
        findViewById<ProgressBar>(R.id.webProgressBar)?.visibility = View.GONE
        super.onPause()
    }

    private fun  onTokenInvalid(){
        // Posted to the web view so the work runs on the main thread, because the bridge's
        // tokenInvalid arrives from script on a background thread.
        findViewById<BaseWebView>(R.id.webView).post {
            findViewById<ProgressBar>(R.id.webProgressBar)?.visibility = View.GONE
            AccountManger.clearAccountInfo()
            AccountUtil.startLogin(this)
            clearWeb()
            AccountUtil.clearActivity()
        }
    }

    private fun clearWeb() {
        // Blanks the page, drops cache and history, then destroys the view; it is reached from the
        // title callback, onTokenInvalid and onDestroy.
        findViewById<BaseWebView>(R.id.webView)?.run {
            loadUrl(emptyUrl)
            clearCache(true)
            clearHistory()
            destroy()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The style sees every key, but its result is ignored and the return value always comes
        // from the superclass.
        detailStyle?.onKeyDown(this, keyCode, event)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Declared down here but initialized at construction, before clearWeb can read it.
     */
    private var emptyUrl = "about:blank"
    override fun onDestroy() {
        super.onDestroy()
        clearWeb()
        // Inside run, this is the style itself, and that is what gets passed to clearDetailTitle.
        detailStyle?.run {
            onDestroy()
            DetailManger.clearDetailTitle(this)
        }
        detailStyle = null
    }
}

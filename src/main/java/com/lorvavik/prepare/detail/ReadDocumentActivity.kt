/*
 * Shows one document resource: it asks a presenter for the file's details, has it download the
 * file, then opens the download in a TBS reader view or, when the reader cannot pre-open that
 * type, in a WebView. onCreate builds the reader and wires the listeners, and getCourseWareInfo
 * starts the chain. The presenter answers through showLoading, requestResourceInfoSuccess or
 * requestResourceInfoFailed, and then downLoadFinish. filePath is set only once a download
 * finishes; the SDK install listener and the broadcast receiver use it to reopen the file when the
 * SDK becomes ready. A release controller keeps the publish badge and the publish button in step
 * with the publish list.
 */
package com.lorvavik.prepare.detail

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import com.lorvavik.badge.OkayBadge
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.widgets.span.image.TextImageSpan
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.FileInfoBean
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.ReadDocumentBean
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.release.PublishTaskListActivity
import com.lorvavik.prepare.release.presenter.CoursewarePresenter
import com.lorvavik.prepare.release.utils.IntentUtils
import com.lorvavik.prepare.release.view.IReadDocumentView
import com.lorvavik.prepare.umeng.UMentEvent
import com.orhanobut.logger.Logger
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader
import com.tencent.smtt.sdk.TbsListener
import com.tencent.smtt.sdk.TbsReaderView

import java.io.File
import java.util.concurrent.Executor

import kotlinx.android.synthetic.main.activity_read_document.*

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class ReadDocumentActivity : AppCompatActivity(), TbsReaderView.ReaderCallback, IReadDocumentView {


    val TAG = ReadDocumentActivity::class.java.simpleName
    private lateinit var mRelativeLayout: RelativeLayout
    var mTbsReaderView: TbsReaderView? = null
    private var resourceInfo : FileInfoBean? = null
    var filePath: String? = null
    /**
     * Set once openFile has been called on the reader. displayFile can be reached from
     * downLoadFinish, the install listener and the broadcast receiver, so without this flag the
     * same file could be opened more than once.
     */
    private var isShowing: Boolean = false
    var screenWidth : Int = 0
    private val NET_ERROR_INTERFACE : Int = 1
    private val NET_ERROR_DOWNLOAD : Int = 2
    var detilReleaseController : DetailReleaseController = DetailReleaseController()
    /**
     * Holds the reason from the last requestResourceInfoFailed, compared with NET_ERROR_INTERFACE
     * and NET_ERROR_DOWNLOAD. The default of 1 makes the retry button fetch the info again.
     */
    private var netErrorReason:Int = 1
    /**
     * With retryTimes 1 and currentTimes 0, the first failed preOpen in displayFile starts one SDK
     * download and raises currentTimes to 1. Any later failure then leaves the screen as it is.
     */
    var retryTimes : Int = 1
    var currentTimes : Int = 0
    var uMentEvent : UMentEvent = UMentEvent()

    private var tencentInitReceiver: TencentInitReceiver? = null
    private lateinit var coursewarePresenter : CoursewarePresenter

    private lateinit var readDocumentBean: ReadDocumentBean
    var isResume: Boolean = false

    /**
     * Directory the reader is given as tempPath. Its path is built in initData, and displayFile
     * creates it if it is missing.
     */
    private lateinit var tbsReaderTemp : String// 临时文件



    /**
     * Shared pool that runs TbsReaderView.preOpen off the main thread. The result is then posted
     * back with runOnUiThread.
     */
    private val threadExecutor: Executor = AsyncTask.THREAD_POOL_EXECUTOR

    /**
     * Loaded by clearWeb before the cache and history are cleared, so the WebView drops the
     * document page when the screen is destroyed.
     */
    private var emptyUrl = "about:blank" // 清空

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_document)

        // Screen width in pixels. initWebView uses it to size the WebView for slide files.
        screenWidth = windowManager.defaultDisplay.let {
            val size = Point()
            it.getSize(size)
            size.x
        }

        initView()
        initData()


    }

    override fun onStart() {
        super.onStart()
        // Refreshes the publish state each time the screen becomes visible, so the badge reflects
        // changes made on other screens such as the publish list.
        detilReleaseController.onCheck(readDocumentBean.resId!!)
    }

    private fun initView() {

        mRelativeLayout = tbsView as RelativeLayout
        // The served X5 SDK (tbssdk 44286) refuses to build a TbsReaderView; without one the file
        // opens in the web viewer, as when preOpen fails (downLoadFinish).
        mTbsReaderView = try { TbsReaderView(this, this) } catch (e: IllegalAccessError) { null }


        val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The reader fills tbsView only when it was built. When it is null, every preOpen check
        // compares null with true and fails.
        mTbsReaderView?.let { mRelativeLayout.addView(it, params) }

    }

    private fun initData(){
        try {
            // The bean carries resId, resType and showAddToPublish, which the checks below, the
            // title and getCourseWareInfo all depend on.
            if (intent.hasExtra("readDocument")){
                readDocumentBean = intent.getSerializableExtra("readDocument") as ReadDocumentBean
            }
        }catch (e : Exception){
            Logger.t(TAG).e("${e.message}")
        }

        if (readDocumentBean.resId != null && readDocumentBean.resType != null){
        }else{
            Logger.t(TAG).e("readDocumentBean is error ${readDocumentBean}")
            finish()
        }

        // Each change to the publish list updates the badge count on submitLayout and the publish
        // button. For example, a list of 3 shows badge "3" and selects the button if this resId is
        // in the list, while an empty or null list removes the badge and resets the button.
        detilReleaseController.setOnPublishListChangeListener { publishList ->
            val size = publishList?.size ?: 0
            if (size > 0) {
                OkayBadge.showBadge(submitLayout, size.toString())
                readDocumentBean?.let { bean ->
                    onChangeReleaseState(detilReleaseController.isInReleaseList(bean.resId!!,publishList))
                }
            } else {
                OkayBadge.dismissBadge(submitLayout)
                onChangeReleaseState(false)
            }
        }

        submitLayout.visibility = if (readDocumentBean.showAddToPublish) View.VISIBLE else View.GONE
        titleBar.setNavigationTitle(if (readDocumentBean.showAddToPublish) R.string.prepare_lessons_courseware_info else R.string.prepare_lessons_resource_detail)

        submitLayout.onBlockClick {
            PublishTaskListActivity.startActivity(this@ReadDocumentActivity)
        }

        titleBar.setNavigationClickListener {
            finish()
        }

        // getExternalFilesDir can return null when external storage is unavailable, so the path
        // falls back to the internal files directory.
        tbsReaderTemp = "${(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: filesDir).absolutePath}/TbsReaderTemp"
        coursewarePresenter = CoursewarePresenter(this,this)
        tencentInitReceiver = TencentInitReceiver()
        val filter = IntentFilter()
        // Registered here and unregistered in onDestroy. On this broadcast the receiver reopens
        // filePath once it is known.
        filter.addAction("tencent.x5.view.init.finish")
        registerReceiver(tencentInitReceiver, filter)
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(i: Int) {
                Logger.t(TAG).d("onDownloadFinish $i  ${Thread.currentThread().name}")
            }
            override fun onInstallFinish(i: Int) {
                Logger.t(TAG).d("onInstallFinish $i  ${Thread.currentThread().name}")
                // Install callbacks can arrive after the screen has closed, so displayFile and the
                // event report run only while the activity is alive.
                if (isFinishing || isDestroyed){

                }else{
                    filePath?.let { displayFile(it) }
                    uMentEvent.tbsInstallFinish(this@ReadDocumentActivity, AccountManger.getUid(), i)
                }

            }

            override fun onDownloadProgress(i: Int) {
                Logger.t(TAG).d("onDownloadProgress $i  ${Thread.currentThread().name}")
            }
        })

        // The retry button repeats whichever step failed. Interface errors fetch the info again;
        // download errors download resUrl again, and do nothing if the info has not arrived.
        retry.setOnClickListener {
            if (netErrorReason == NET_ERROR_INTERFACE){
                getCourseWareInfo()
            }else if (netErrorReason == NET_ERROR_DOWNLOAD){
                resourceInfo?.resUrl?.let {
                    coursewarePresenter.download(it)
                }
            }
        }


        getCourseWareInfo()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView(loadUrl:String){

        // equals on a nullable String returns false for a null fileType, so only ppt and pptx
        // files get the fixed shape. At a width of 1080 px the height is (0.625 × 1080).toInt() =
        // 675.
        if (resourceInfo?.fileType.equals("ppt") || resourceInfo?.fileType.equals("pptx")){
            // ppt 固定比例16:10
            var lp = webView.layoutParams
            lp.width = screenWidth
            lp.height = (0.625F * screenWidth).toInt()
            webView.layoutParams = lp
        }

        initWebViewSettings(webView)


        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (isResume) {
                    // Progress outside 0..99, including 100 when the page has loaded, hides the
                    // bar. While the activity is paused the bar stays hidden whatever the
                    // progress.
                    if (newProgress < 0 || 99 < newProgress) {
                        webProgressBar?.visibility = View.GONE
                    } else {
                        webProgressBar?.visibility = View.VISIBLE
                        webProgressBar?.progress = newProgress
                    }
                }else{
                    webProgressBar?.visibility = View.GONE
                }
            }
        }

        webView.loadUrl(loadUrl)


    }

    override fun onResume() {
        super.onResume()
        isResume = true
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }



    fun updateUI(){
        resourceInfo?.let { info ->
            val navigationImageSize = resources.getDimensionPixelSize(R.dimen.navigationImageSize)
            val span = TextImageSpan.Builder(this)
                    .alignment(2) // 设置图片的对齐方式
                    .drawable(ResourceUtil.getResourceTypeIcon(info.fileType?:"-1")) // 设置图片资源
                    .drawableSize(navigationImageSize, navigationImageSize) // 设置图片大小
                    .build()


            // The first of the two spaces is replaced by the file-type icon through the span. The
            // second space separates the icon from the name appended below.
            val text = SpannableString("  ")
            text.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 进行跨度的设置


            name.text = text
            name.append(info.name)
            des.text = "${info.fileType}  ${info.fileSize}"
            publishMenuView.visibility = if (readDocumentBean.showAddToPublish) View.VISIBLE else View.GONE

            detilReleaseController.onCheck(readDocumentBean.resId.toString())

            // A snapshot of the resource info, built each time updateUI runs. The publish button
            // hands it to the controller, which adds it to or removes it from the publish list.
            val resource =  Resource()
            resource.fileType = info.fileType
            resource.resId = info.resId
            resource.resType = info.resType
            resource.isFavorite = info.isFavorite
            resource.isMine = info.isMine
            resource.name = info.name
            resource.uid = AccountManger.getUid()
            publishMenuView.setOnClickListener {
                detilReleaseController.onChangeData(this, resource)
            }


        }
    }


    private fun onChangeReleaseState(show:Boolean) {
        // Switches the button between its released and add-to-release text, and marks it selected
        // so its styling can follow the state.
        publishMenuView.text = getString(if (show) R.string.prepare_lessons_released else R.string.prepare_lessons_add_to_release)
        publishMenuView.isSelected = show
    }

    /**
     * PermissionsDispatcher ties this method to the storage permission. Refusals are routed to
     * onReadWriteDenied and onReadWriteNeverAskAgain.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun displayFile(filePath: String) {
        if (isFinishing || isDestroyed){
        }else{
            val dirPath = tbsReaderTemp
            val tbsReaderTempFile = File(dirPath)
            if (!tbsReaderTempFile.exists()) {
                Logger.t(TAG).d("create TbsReaderTemp！！")

                // mkdir creates only the last directory level. A failure is only logged, and
                // opening still goes ahead with this path.
                val bRet = tbsReaderTempFile.mkdir()
                if (!bRet) {
                    Logger.t(TAG).d("create TbsReaderTemp error！！")
                }
            }



            val bundle = Bundle()
            bundle.putString("filePath", filePath)
            bundle.putString("tempPath", dirPath)

            threadExecutor.execute {
                // preOpen may block, so it runs on the pool. Comparing with true turns a null
                // reader into a failure, which takes the retry branch instead of opening.
                val preOpenResult = mTbsReaderView?.preOpen(getFileType(filePath), false) == true

                runOnUiThread {
                    if (preOpenResult) {
                        if (isShowing) {
                            // 防止重复 openfile
                            return@runOnUiThread
                        }
                        isShowing = true
                        showView(0, View.GONE, View.GONE)
                        uMentEvent.officeOpenSuccess(this)
                        mTbsReaderView?.openFile(bundle)
                        Logger.t(TAG).d("FrameWrapper status   FrameWrapper.CONTAINER  ${ Thread.currentThread().name}")
                    } else {
                        // A failed pre-open shows the progress layout and asks TbsDownloader for
                        // the SDK. Once installed, onInstallFinish or the init broadcast calls
                        // displayFile again with filePath.
                        if (currentTimes < retryTimes){
                            showView(View.GONE, View.GONE, 0)
                            Logger.t(TAG).d("FrameWrapper status   FrameWrapper.PROGRESS   ${ Thread.currentThread().name}")

                            currentTimes ++
                            Logger.t(TAG).d("retry ${currentTimes}")

                            TbsDownloader.startDownload(this@ReadDocumentActivity)

                            val uid = AccountManger.getUid()
                            uMentEvent.officePreOpenFalse(this, uid ?: "0")
                        }
                    }
                }
            }




        }
    }


    /**
     * 获取文件类型
     *
     * @param filepath
     * @return
     */
    internal fun getFileType(filepath: String): String {
        // Returns the text after the last dot, or "" for an empty path or one with no dot. For
        // "/a/b.docx" the dot is at index 4, so the result is "docx"; for "a.tar.gz" it is "gz".
        if (TextUtils.isEmpty(filepath)) {
            Logger.t(TAG).e("file path is null or len = 0")
            return ""
        }
        Logger.t(TAG).d("file path = $filepath")

        val i = filepath.lastIndexOf('.')
        if (i <= -1) {
            Logger.t(TAG).e("i <= -1")
            return ""
        }
        return filepath.substring(i + 1)
    }

    override fun onCallBackAction(p0: Int?, p1: Any?, p2: Any?) {
        Logger.t(TAG).d("onCallBackAction p0=$p0   p1=$p1   p2=$p2")
    }

    /**
     * Stores the downloaded path first so the install listener and receiver can reopen it later.
     * When the reader cannot pre-open the type, the file is shown through the web viewer instead.
     */
    override fun downLoadFinish(file: String) {
        if (isFinishing || isDestroyed){

        }else{
            filePath = file
            var isPreOpen = mTbsReaderView?.preOpen(getFileType(file), false) == true
            if (isPreOpen){
                displayFile(file)
            }else{
                val uid = AccountManger.getUid()
                uMentEvent.officePreOpenFalse(this, uid ?: "0")
                displayFileWithWeb()

            }
        }

    }

    /**
     * Hides the reader container, shows the web layout and normal content, then loads the URL that
     * ResourceUtil builds from the file type and resource URL.
     */
    fun displayFileWithWeb() {
        updateUI()
        tbsLayout.visibility = View.GONE
        webLayout.visibility = View.VISIBLE
        showView(0,View.GONE,View.GONE)

        resourceInfo?.let {
            val loadUrl = ResourceUtil.getResourceOOSOpenUrl(it.fileType!!,it.resUrl!!)
            initWebView(loadUrl)
        }
    }
    private fun clearWeb(){
        webView?.let {
            it.loadUrl(emptyUrl)
            it.clearCache(true)
            it.clearHistory()
        }
    }

    /**
     * Releases what initData set up: the WebView page, the reader, the presenter and the broadcast
     * receiver.
     */
    override fun onDestroy() {
        super.onDestroy()

        clearWeb()

        mTbsReaderView?.onStop()
        coursewarePresenter.onDestory()
        tencentInitReceiver?.let {
            unregisterReceiver(it)
        }
    }

    inner class TencentInitReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            filePath?.let {
                displayFile(it)
                Logger.t(TAG).d("TencentInitReceiver 腾讯初始化完成")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the PermissionsDispatcher-generated handler. That handler calls the
        // annotated denied or never-ask method when the permission is refused.
        onRequestPermissionsResult(requestCode, grantResults)
    }


    private fun getCourseWareInfo(){
        coursewarePresenter.getCourseWareInfo(readDocumentBean)
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onReadWriteNeverAskAgain(){
        showDeniedOrNeverAskAgainDialog()
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onReadWriteDenied(){
        showDeniedOrNeverAskAgainDialog()
    }

    /**
     * Both buttons end the screen, and the dialog cannot be cancelled, so the user must choose
     * one. The settings button first opens the app settings, then finishes after 100 ms.
     */
    private fun showDeniedOrNeverAskAgainDialog() {
        AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.prepare_lessons_set_permission)) { _, _ ->
                    IntentUtils.toSetting(this)
                    Handler().postDelayed({
                        finish()
                    }, 100)
                }.setNegativeButton(getString(R.string.prepare_lessons_cancel)) { _, _ ->
                    finish()
                }
                .setCancelable(false)
                .setMessage(getString(R.string.prepare_lessons_never_ask_again_tip))
                .show()
    }

    /**
     * Keeps the info for updateUI, the web viewer and the retry button, then starts the download
     * when a URL is present. The presenter reports the downloaded file through downLoadFinish.
     */
    override fun requestResourceInfoSuccess(fileInfo: FileInfoBean) {
        this.resourceInfo = fileInfo
        Logger.t(TAG).d("resourceinfo :${this.resourceInfo}")
        updateUI()
        val resUrl = fileInfo.resUrl
        if (resUrl != null) {
            coursewarePresenter.download(resUrl)
        }

    }

    /**
     * Takes View visibility constants for the normal, error and progress layouts, in that order. A
     * 0 argument is View.VISIBLE.
     */
    fun showView(normal : Int,err : Int,progress : Int){
        normalLl.visibility = normal
        errorLayout.visibility = err
        progressLayout.visibility = progress
    }

    override fun requestResourceInfoFailed(reason : Int) {
        netErrorReason = reason
        showView(View.GONE,View.VISIBLE,View.GONE)
        Logger.t(TAG).d("FrameWrapper status   R.id.errorLayout")
    }

    override fun showLoading() {
        Logger.t(TAG).d("FrameWrapper status   FrameWrapper.PROGRESS   ${ Thread.currentThread().name} ")
        showView(View.GONE,View.GONE,View.VISIBLE)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebViewSettings(webView: WebView){
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true // 设置可以访问文件
        settings.setSupportZoom(true) //支持缩放，默认为true。是下面那个的前提。
        settings.builtInZoomControls = true //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.useWideViewPort = true

        settings.setSupportMultipleWindows(false)
        // LOAD_NO_CACHE below makes every page load come from the network, even though the app
        // cache is enabled here.
        settings.setAppCacheEnabled(true)
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

}

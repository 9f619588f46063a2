/*
 * Maps resource type names and file suffixes to resource-type codes and drawable icons, builds
 * viewer URLs for documents, and sends a Resource to the detail screen that shows it.
 * startActivity and startActivityForResult call getResourceDetailIntent, which picks a resType,
 * resolving the extend type through getResTypeByFileType, and passes it to getIntentFromResType to
 * build an action Intent; a null Intent becomes a toast. The three URL builders add the
 * OpenResourceURL bases to a relative path, but each returns a url unchanged when it already
 * contains its base address. The object holds no mutable state.
 */
package com.lorvavik.phone.commons.resource

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.lorvavik.phone.commons.R
import com.lorvavik.phone.commons.resource.beans.ReadDocumentBean
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.requestidlibrary.AppRequestId
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object ResourceUtil {

    /**
     * Fixed URL parts for two viewers: OWA_* values are prefixes that a source path is appended
     * to, while PPT, PDF, DOC and EXCEL are viewer frames that get the file through the WOPISrc
     * query parameter, whose value is OOS_SECOND_URL plus the path.
     */
    object OpenResourceURL {
        const val OWA_BASE_URL = "https://owa.docview.example/"

        const val OOS_FIRST_URL = "https://oos.docview.example/"
        const val OOS_SECOND_URL = "https://wopi.docview.example/wopi/files/"

        const val OWA_ADDRESS = OWA_BASE_URL + "op/embed.aspx?src="
        /**
         * Used by getResourceOwaUrl only for suffixes in ResourceConstant.FileSuffixes.EXCEL;
         * every other suffix gets OWA_ADDRESS.
         */
        const val OWA_EXERCILE_ADDRESS = OWA_BASE_URL + "op/view.aspx?src="

        const val PPT = OOS_FIRST_URL + "p/PowerPointFrame.aspx"
        const val PDF = OOS_FIRST_URL + "wv/wordviewerframe.aspx"
        /**
         * PDF and DOC share one frame path; PDF requests differ only by the extra PdfMode=1
         * parameter written before WOPISrc.
         */
        const val DOC = OOS_FIRST_URL + "wv/wordviewerframe.aspx"
        const val EXCEL = OOS_FIRST_URL + "x/_layouts/xlviewerinternal.aspx"

        /**
         * Query parameter names and fixed values written by appendResourceOOSUrl and
         * getResourceOOSOpenUrl in the same order.
         */
        const val WOPISrc = "WOPISrc"
        const val PdfMode = "PdfMode"
        const val PdfModeValue = "1"

        const val PowerPointView = "PowerPointView"
        const val PowerPointViewValue = "ChromelessView"

        const val action = "action"
        const val actionType = "mobileview"
        const val sc = "sc"
        const val Embed = "Embed"
    }

    /**
     * The first matching branch wins: the lower-cased value is checked against a category word and
     * then against the suffix lists, so "Video" and a video suffix both give ResType.video. Only
     * the literal "pdf" is matched here, not FileSuffixes.PDF, and pdf, ppt, word and excel all
     * give 1. A null fileType makes the safe call yield null, which reaches else and gives
     * ResType.unknown.
     */
    fun getResTypeByFileType(fileType: String?): Int {
        val type = when (fileType?.toLowerCase()) {
            "pdf" -> 1
            "ppt", in ResourceConstant.FileSuffixes.PPT -> 1
            "word", in ResourceConstant.FileSuffixes.WORD -> 1
            "video", in ResourceConstant.FileSuffixes.VIDEO -> ResourceConstant.ResType.video
            "audio", in ResourceConstant.FileSuffixes.AUDIO -> ResourceConstant.ResType.audio
            "simul" -> ResourceConstant.ResType.exercise
            "pic", in ResourceConstant.FileSuffixes.PIC -> ResourceConstant.ResType.picture
            "excel", in ResourceConstant.FileSuffixes.EXCEL -> 1
            "microvideo" -> ResourceConstant.ResType.micro
            else -> ResourceConstant.ResType.unknown
        }
        return type
    }

    /**
     * The url is appended to the base as is, with no encoding; e.g. a non-spreadsheet suffix and
     * url "a/b.docx" give OWA_ADDRESS + "a/b.docx".
     */
    fun getResourceOwaUrl(fileSuffixes: String, url: String): String {
        val baseUrl: String
        if (fileSuffixes.toLowerCase() in ResourceConstant.FileSuffixes.EXCEL) {
            baseUrl = OpenResourceURL.OWA_EXERCILE_ADDRESS
        } else {
            baseUrl = OpenResourceURL.OWA_ADDRESS
        }
        // The check looks for the OWA base address anywhere in url, not just at its start.
        return if (url.contains("https://owa.docview.example/")) {
            //如果本身就是完整路径，就不再次追加地址
            url
        } else {
            baseUrl + url
        }
    }

    /**
     * Builds the same layout as getResourceOOSOpenUrl by hand: the WOPISrc value is OOS_SECOND_URL
     * + url, form-encoded as UTF-8 before it is added. UTF-8 is always supported, so the declared
     * exception is not expected.
     */
    @Throws(UnsupportedEncodingException::class)
    fun appendResourceOOSUrl(fileSuffixes: String, url: String): String {
        // A url already on the OOS viewer host comes back without the action, sc and Embed
        // parameters that other urls get.
        if (url.contains("https://oos.docview.example/")) {
            //如果本身就是完整路径，就不再次追加地址
            return url
        }
        val builder = StringBuffer()
        var oossrc = OpenResourceURL.OOS_SECOND_URL + url
        // Encoding turns the ':', '/' and '?' of the nested URL into %XX escapes, so they cannot
        // break up the outer query string.
        oossrc = URLEncoder.encode(oossrc, "UTF-8")
        // A suffix matching no list skips the viewer frame, and the trailing parameters go
        // straight onto the raw url.
        when (fileSuffixes.toLowerCase()) {
            in ResourceConstant.FileSuffixes.PPT -> {
                builder.append(OpenResourceURL.PPT)
                builder.append("?" + OpenResourceURL.WOPISrc + "=$oossrc")
            }
            in ResourceConstant.FileSuffixes.PDF -> {
                builder.append(OpenResourceURL.PDF)
                // PDF is the only branch whose first parameter is PdfMode, so its WOPISrc follows
                // with '&'.
                builder.append("?${OpenResourceURL.PdfMode}=" + OpenResourceURL.PdfModeValue)
                builder.append("&" + OpenResourceURL.WOPISrc + "=$oossrc")
            }
            in ResourceConstant.FileSuffixes.WORD -> {
                builder.append(OpenResourceURL.DOC)
                builder.append("?" + OpenResourceURL.WOPISrc + "=$oossrc")
            }
            in ResourceConstant.FileSuffixes.EXCEL -> {
                builder.append(OpenResourceURL.EXCEL)
                builder.append("?" + OpenResourceURL.WOPISrc + "=$oossrc")
            }
            else -> {
                builder.append(url)
            }
        }

        // Each document branch has already written a parameter after '?'; a plain url without a
        // query part gets '?' before the first of these parameters, and the rest start with '&'.
        builder.append((if (builder.contains('?')) "&" else "?") + OpenResourceURL.action + "=" + OpenResourceURL.actionType)
        // sc gets the value AppRequestId.genRequestId returns for "73", fetched again on each
        // call.
        builder.append("&" + OpenResourceURL.sc + "=" + AppRequestId.genRequestId("73"))
        // Example result for a PPT suffix: PPT?WOPISrc=<encoded
        // source>&action=mobileview&sc=<id>&Embed=1.
        builder.append("&" + OpenResourceURL.Embed + "=" + 1)

        return builder.toString()
    }

    /**
     * Same URL as appendResourceOOSUrl, but built with android.net.Uri.Builder, which encodes each
     * parameter value itself, so the raw OOS_SECOND_URL + url goes into WOPISrc unencoded here.
     */
    fun getResourceOOSOpenUrl(fileSuffixes: String, url: String): String {
        return if (url.contains("https://oos.docview.example/")) {
            //如果本身就是完整路径，就不再次追加地址
            url
        } else {
            val uri: Uri
            val builder: Uri.Builder
            when (fileSuffixes.toLowerCase()) {
                in ResourceConstant.FileSuffixes.PPT ->
                {
                    uri = Uri.parse(OpenResourceURL.PPT)
                    builder = uri.buildUpon()
                    builder.appendQueryParameter(OpenResourceURL.WOPISrc, OpenResourceURL.OOS_SECOND_URL + url)
                }
                in ResourceConstant.FileSuffixes.PDF ->
                {
                    uri = Uri.parse(OpenResourceURL.PDF)
                         builder = uri.buildUpon()
                        builder.appendQueryParameter(OpenResourceURL.PdfMode,OpenResourceURL.PdfModeValue)
                        builder.appendQueryParameter(OpenResourceURL.WOPISrc, OpenResourceURL.OOS_SECOND_URL + url)
                }
                in ResourceConstant.FileSuffixes.WORD ->
                {
                    uri = Uri.parse(OpenResourceURL.DOC)
                    builder = uri.buildUpon()
                    builder.appendQueryParameter(OpenResourceURL.WOPISrc, OpenResourceURL.OOS_SECOND_URL + url)
                }
                in ResourceConstant.FileSuffixes.EXCEL -> {

                    uri = Uri.parse(OpenResourceURL.EXCEL)
                    builder = uri.buildUpon()
                    builder.appendQueryParameter(OpenResourceURL.WOPISrc, OpenResourceURL.OOS_SECOND_URL + url)
                }
                else -> {
                    // For unknown suffixes the url is parsed as given, and the parameters below
                    // follow any query it already has; the builder chooses '?' or '&' itself.
                    uri = Uri.parse(url)
                    builder = uri.buildUpon()
                }
            }
            builder.appendQueryParameter(OpenResourceURL.action, OpenResourceURL.actionType)
            builder.appendQueryParameter(OpenResourceURL.sc, AppRequestId.genRequestId("73"))
            builder.appendQueryParameter(OpenResourceURL.Embed, "1")
            builder.toString()
        }
    }

    /**
     * Type names and suffixes go through one shared matcher, so "video" and a video suffix get the
     * same icon.
     */
    fun getResourceTypeIcon(fileType: String): Int {
        return getResourceIcon(fileType)
    }

    fun getResourceSuffixesIcon(fileSuffixes: String): Int {
        return getResourceIcon(fileSuffixes)
    }

    /**
     * Same category words and suffix lists as getResTypeByFileType, but here PDF suffixes match
     * too and "okpackage" has its own icon; the first matching branch wins, and anything unmatched
     * gets res_unknow_icon.
     */
    private fun getResourceIcon(fileType: String): Int {
        return when (fileType.toLowerCase()) {
            "ppt", in ResourceConstant.FileSuffixes.PPT -> R.drawable.res_ppt_icon
            "word", in ResourceConstant.FileSuffixes.WORD -> R.drawable.res_word_icon
            "pdf", in ResourceConstant.FileSuffixes.PDF -> R.drawable.res_pdf_icon
            "microvideo" -> R.drawable.res_weike_icon
            "video", in ResourceConstant.FileSuffixes.VIDEO -> R.drawable.res_video_icon
            "audio", in ResourceConstant.FileSuffixes.AUDIO -> R.drawable.res_audio_icon
            "simul" -> R.drawable.res_tiji_icon
            "pic", in ResourceConstant.FileSuffixes.PIC -> R.drawable.res_picture_icon
            "excel", in ResourceConstant.FileSuffixes.EXCEL -> R.drawable.res_excel_icon
            "okpackage" -> R.drawable.res_course_package_icon
            else -> R.drawable.res_unknow_icon
        }
    }

    /**
     * Any reason type outside the five known ones falls back to the same icon as okay.
     */
    fun getRecommendIcon(recommendReasonType: Int): Int {
        return when (recommendReasonType) {
            ResourceConstant.RecommendReasonType.sameSchool -> R.drawable.prepare_recommend_reason_school_icon
            ResourceConstant.RecommendReasonType.sameDistrict -> R.drawable.prepare_recommend_reason_district_icon
            ResourceConstant.RecommendReasonType.okay -> R.drawable.prepare_recommend_reason_okay_icon
            ResourceConstant.RecommendReasonType.mine -> R.drawable.prepare_recommend_reason_mine_icon
            ResourceConstant.RecommendReasonType.fav -> R.drawable.prepare_recommend_reason_fav_icon
            else -> R.drawable.prepare_recommend_reason_okay_icon
        }
    }

    /**
     * Only fileSuffixes is lower-cased, so the suffixes array needs lower-case entries to match.
     */
    fun isResourceTypeBySuffixes(fileSuffixes: String, suffixes: Array<String>): Boolean {
        return suffixes.contains(fileSuffixes.toLowerCase())
    }

    /**
     * A null resource gives the file_source_lose toast, and a resource with no matching detail
     * screen gives not_found_file. If no activity handles the intent's action, startActivity
     * throws ActivityNotFoundException.
     */
    fun startActivity(context: Context, resource: Resource?, showAddToPublish: Boolean = false, fromLesson: Boolean = false) {
        if (resource == null) {
            ToastCompat.customToast(context, context.getString(R.string.file_source_lose))
            return
        }
        val targetIntent = getResourceDetailIntent(resource, showAddToPublish)
        if (targetIntent != null) {
            // addTouPingIfNeeded reads "fromLesson_" from the started activity's intent to decide
            // whether to show the cast button.
            targetIntent.putExtra("fromLesson_", fromLesson)
            targetIntent.putExtra("activity.task", "detail")
            context.startActivity(targetIntent)
        } else {
            ToastCompat.customToast(context, context.getString(R.string.not_found_file))
        }
    }

    /**
     * Fragment variant: always uses showAddToPublish false, puts isShowFavorite where
     * startActivity puts fromLesson_, and delivers the result to this fragment under requestCode.
     * fragment.context!! throws if the fragment is not attached.
     */
    fun startActivityForResult(fragment: Fragment, resource: Resource?, requestCode: Int, isShowFavorite: Boolean = false) {
        if (resource == null) {
            ToastCompat.customToast(fragment.context!!, fragment.context!!.getString(R.string.file_source_lose))
            return
        }
        val targetIntent = getResourceDetailIntent(resource)
        if (targetIntent != null) {
            targetIntent.putExtra("isShowFavorite", isShowFavorite)
            targetIntent.putExtra("activity.task", "detail")
            fragment.startActivityForResult(targetIntent, requestCode)
        } else {
            ToastCompat.customToast(fragment.context!!, fragment.context!!.getString(R.string.not_found_file))
        }
    }

    //添加投屏的悬浮按钮
    fun addTouPingIfNeeded(activity: Activity, intent: Intent) {
        // Only intents carrying fromLesson_ = true get the button: a 30dp square with 3dp padding,
        // placed top-right, 10dp from the right and 43dp from the top. Each call adds another
        // button.
        if (intent.getBooleanExtra("fromLesson_", false)) {
            val mTrackFlyButton = ImageView(activity)
            mTrackFlyButton.setPadding(Ext.dp2px(3), Ext.dp2px(3), Ext.dp2px(3), Ext.dp2px(3))
            val params = FrameLayout.LayoutParams(Ext.dp2px(30), Ext.dp2px(30))
            params.gravity = Gravity.RIGHT or Gravity.TOP
            params.rightMargin = Ext.dp2px(10)
            params.topMargin = Ext.dp2px(43)
            mTrackFlyButton.layoutParams = params
            mTrackFlyButton.setImageResource(R.drawable.icon_cast_screen2)
            (activity.window.decorView as ViewGroup).addView(mTrackFlyButton)
            mTrackFlyButton.setOnClickListener {
                // The action intent is limited to this app's own package with setPackage.
                activity.startActivity(Intent("act.CastScreenSetActivity").setPackage(activity.packageName))
            }
        }
    }

    /**
     * resType codes 1..10 and test are passed on directly, and extend is resolved from fileType;
     * e.g. extend with fileType "Video" gives ResType.video and so the video intent. Any other
     * code returns null, which the callers turn into a toast.
     */
    fun getResourceDetailIntent(resource: Resource, showAddToPublish: Boolean = false): Intent? {
        if (resource.resType in 1..10) {
            return getIntentFromResType(resource, resource.resType, showAddToPublish)
        } else if (ResourceConstant.ResType.extend == resource.resType) {
            //当为在线文档时，根据实际文档类型判断
            val resType = getResTypeByFileType(resource.fileType)
            return getIntentFromResType(resource, resType, showAddToPublish)
        } else if (resource.resType == ResourceConstant.ResType.test) {
            return getIntentFromResType(resource, resource.resType, showAddToPublish)
        }
        return null
    }

    /**
     * resType only chooses the screen; the extras still carry resBean.resType, so for extend
     * resources they hold the extend code, not the resolved type. A resType matching no branch
     * leaves intent null.
     */
    private fun getIntentFromResType(resBean: Resource, resType: Int, showAddToPublish: Boolean): Intent? {
        var intent: Intent? = null
        when (resType) {
            ResourceConstant.ResType.exercise,
            ResourceConstant.ResType.test -> {
                intent = Intent("ktphone.prepare.detail.ExerciseDetails").apply {
                    putExtra(ResourceConstant.ExtraKey.RESOURCE_BEAN, resBean)
                    putExtra(ResourceConstant.ExtraKey.FORM_TYPE, resBean.fromType)
                }
            }
            ResourceConstant.ResType.courseware,
            ResourceConstant.ResType.document,
            ResourceConstant.ResType.lessonPlan,
            ResourceConstant.ResType.learningGuide,
            ResourceConstant.ResType.library -> {
                // Document types pass a ReadDocumentBean rather than the Resource: resType as a
                // string, resId, and showAddToPublish.
                val bean = ReadDocumentBean()
                bean.resType = "${resBean.resType}"
                bean.resId = resBean.resId
                bean.showAddToPublish = showAddToPublish
                // fromType 2 opens the web-view reader without IS_FAVORITE; every other fromType,
                // 1 included, opens read.document with FORM_TYPE set to 1.
                intent = when (resBean.fromType) {
                    1 -> {
                        Intent("ktphone.prepare.read.document").apply {
                            putExtra(ResourceConstant.ExtraKey.RESOURCE_BEAN, bean)
                            putExtra(ResourceConstant.ExtraKey.FORM_TYPE, 1)
                            putExtra(ResourceConstant.ExtraKey.IS_FAVORITE, resBean.isFavorite)
                        }
                    }
                    2 -> {
                        Intent("ktphone.prepare.read.webviewdocument").apply {
                            putExtra(ResourceConstant.ExtraKey.RESOURCE_BEAN, bean)
                            putExtra(ResourceConstant.ExtraKey.FORM_TYPE, 2)
                        }
                    }
                    else -> {
                        Intent("ktphone.prepare.read.document").apply {
                            putExtra(ResourceConstant.ExtraKey.RESOURCE_BEAN, bean)
                            putExtra(ResourceConstant.ExtraKey.FORM_TYPE, 1)
                            putExtra(ResourceConstant.ExtraKey.IS_FAVORITE, resBean.isFavorite)
                        }
                    }
                }
            }
            // Media screens get separate fields; if fileType or name is null, the string template
            // sends the text "null". Of these three media screens, only video adds IS_FAVORITE.
            ResourceConstant.ResType.audio -> {
                intent = Intent("ktphone.prepare.detail.audio").apply {
                    putExtra(ResourceConstant.ExtraKey.RES_ID, resBean.resId)
                    putExtra(ResourceConstant.ExtraKey.RES_TYPE, "${resBean.resType}")
                    putExtra(ResourceConstant.ExtraKey.FILE_TYPE, "${resBean.fileType}")
                    putExtra(ResourceConstant.ExtraKey.NAME, "${resBean.name}")
                    putExtra(ResourceConstant.ExtraKey.FORM_TYPE, resBean.fromType)
                }
            }
            ResourceConstant.ResType.video,
            ResourceConstant.ResType.micro -> {
                intent = Intent("ktphone.prepare.detail.video").apply {
                    putExtra(ResourceConstant.ExtraKey.RES_ID, resBean.resId)
                    putExtra(ResourceConstant.ExtraKey.RES_TYPE, "${resBean.resType}")
                    putExtra(ResourceConstant.ExtraKey.FILE_TYPE, "${resBean.fileType}")
                    putExtra(ResourceConstant.ExtraKey.NAME, "${resBean.name}")
                    putExtra(ResourceConstant.ExtraKey.FORM_TYPE, resBean.fromType)
                    putExtra(ResourceConstant.ExtraKey.IS_FAVORITE, resBean.isFavorite)
                }
            }
            ResourceConstant.ResType.picture -> {
                intent = Intent("ktphone.prepare.detail.pic").apply {
                    putExtra(ResourceConstant.ExtraKey.RES_ID, resBean.resId)
                    putExtra(ResourceConstant.ExtraKey.RES_TYPE, "${resBean.resType}")
                    putExtra(ResourceConstant.ExtraKey.FILE_TYPE, "${resBean.fileType}")
                    putExtra(ResourceConstant.ExtraKey.NAME, "${resBean.name}")
                    putExtra(ResourceConstant.ExtraKey.FORM_TYPE, resBean.fromType)
                }
            }
            else -> {
            }
        }
        return intent
    }

    /**
     * 判断是否为习题
     */
    fun isExercise(resType: Int, fileType: String?): Boolean {
        // An extend resource counts as an exercise only when fileType is "simul" in any case,
        // matching getResTypeByFileType's simul mapping; a null fileType gives false.
        return when (resType) {
            ResourceConstant.ResType.exercise -> true
            ResourceConstant.ResType.test -> true
            ResourceConstant.ResType.extend -> ("simul".equals(fileType, ignoreCase = true))
            else -> false
        }
    }
}

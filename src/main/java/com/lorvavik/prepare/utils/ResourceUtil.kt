/*
 * Maps resource records and file-type strings to list icons, detail-screen intents and web viewer
 * links. getResourceDetailIntent sorts a resource by its numeric type; for extend resources it
 * first turns the file type into a type number with getResTypeByFileType, and then
 * getIntentFromResType builds the Intent. getResourceUrl sends doc and docx to the owa builder and
 * every other type to the Uri-based OOS builder. appendResourceOOSUrl builds similar links by
 * string concatenation with explicit encoding. The object holds no mutable state, but each OOS
 * link it builds asks AppRequestId for a new sc value.
 */
package com.lorvavik.prepare.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.ReadDocumentBean
import com.lorvavik.prepare.detail.ExerciseDetailsActivity
import com.lorvavik.prepare.model.Resource
import com.lorvavik.prepare.multimedia.view.OpenFileRouterActivity
import com.lorvavik.prepare.multimedia.view.ShowAudioActivity
import com.lorvavik.prepare.multimedia.view.ShowPicActivity
import com.lorvavik.prepare.multimedia.view.ShowVideoActivity
import com.lorvavik.requestidlibrary.AppRequestId
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Description: 资源相关工具类
 */
object ResourceUtil {
    /**
     * 备课模块发布的资源最大条数
     */
    object Release {
        const val maxCount = 20

    }

    /**
     * 资源类型
     * [ResType.courseware]
     */
    object ResType {
        /**
         * 课件
         */
        const val courseware = 1

        /**
         * 作业
         */
        const val exercise = 2

        /**
         * 教案
         */
        const val lessonPlan = 4

        /**
         * 学案
         */
        const val learningGuide = 5

        /**
         * 文档
         */
        const val document = 3

        /**
         * 音频
         */
        const val audio = 6

        /**
         * 视频
         */
        const val video = 7

        /**
         * 图片
         */
        const val picture = 8

        /**
         * 微课资源
         */
        const val micro = 9

        /**
         * 问卷测试
         */
        const val test = 201

        /**
         * 拓展类型的资源
         */
        const val extend = 11

        /**
         * Upper end of the range 1..10 that getResourceDetailIntent passes straight through;
         * extend (11) and test (201) fall outside it and need their own branches, so a new type
         * must either fit inside the range or get a branch there.
         */
        const val library = 10

        /**
         * 无法识别
         */
        const val unknown = 10101

    }

    /**
     * Viewer endpoints and query keys for OOS links; DOC and PDF point to the same endpoint, and
     * only the PdfMode=1 parameter marks a PDF.
     */
    object OpenResourceURL {
        const val DOC = "https://oos.office.example/wv/wordviewerframe.aspx"
        const val EXCEL = "https://oos.office.example/x/_layouts/xlviewerinternal.aspx"
        const val PPT = "https://oos.office.example/p/PowerPointFrame.aspx"
        const val PDF = "https://oos.office.example/wv/wordviewerframe.aspx"


        /**
         * A url that already contains OOS_FIRST_URL counts as a finished viewer link and both OOS
         * builders return it unchanged; OOS_SECOND_URL is put in front of the resource url to form
         * the WOPISrc value.
         */
        const val OOS_FIRST_URL: String = "https://oos.office.example/"
        const val OOS_SECOND_URL: String = "https://wopi.office.example/wopi/files/"

        const val PdfMode = "PdfMode"
        const val PdfModeValue = "1"
        const val WOPISrc: String = "WOPISrc"
        const val PowerPointView: String = "PowerPointView"
        const val PowerPointViewValue: String = "ChromelessView"
        const val action: String = "action"
        const val actionType: String = "mobileview"
        const val sc: String = "sc"
        const val Embed: String = "Embed"
    }

    /**
     * 文件类型
     */
    object FleType {
        /**
         * Keys are lower case because callers lowercase the input or compare ignoring case, so a
         * key with capitals would never match.
         */
        const val doc = "doc"
        const val word = "word"
        const val ppt = "ppt"
        const val pdf = "pdf"

        /**
         * 作业
         */
        const val exercise = "simul"

        //课程包
        const val coursePackage = "okpackage"

        //文档
        const val docx = "docx"
        const val pptx = "pptx"
        const val excel = "excel"

        const val video = "video"
        const val audio = "audio"
        const val pic = "pic"
        const val gif = "gif"
        const val png = "png"
        const val microvideo = "microvideo"
        const val xls = "xls"
        const val xlsx = "xlsx"

    }

    /**
     * Input is lowercased first, so "DOCX" and "docx" both get the word icon; any type not listed
     * gets the unknown icon, and pptx gets a different icon from ppt.
     */
    fun getResourceIcon(fileType: String): Int {
        return when (fileType.lowercase()) {
            FleType.docx, FleType.word, FleType.doc -> R.drawable.res_word_icon
            FleType.ppt -> R.drawable.res_ppt_icon
            FleType.pptx -> R.drawable.res_wps_icon
            FleType.excel, FleType.xls, FleType.xlsx -> R.drawable.res_excel_icon
            FleType.pdf -> R.drawable.res_pdf_icon
            FleType.video -> R.drawable.res_video_icon
            FleType.microvideo -> R.drawable.res_weike_icon
            FleType.pic, FleType.gif, FleType.png -> R.drawable.res_picture_icon
            FleType.audio -> R.drawable.res_audio_icon
            FleType.coursePackage -> R.drawable.res_course_package_icon
            FleType.exercise -> R.drawable.res_tiji_icon
            else -> R.drawable.res_unknow_icon
        }
    }

    /**
     * 获取资源详情的Intent
     *
     * @param resource
     * @param showAddToPublish 是否显示“收录到备课”的控件
     */
    fun getResourceDetailIntent(
        context: Context,
        resource: Resource,
        showAddToPublish: Boolean = false
    ): Intent? {
        // Example: resType 3 (document) lies in 1..10 and is passed on as it is; resType 11 with
        // fileType "PDF" is mapped to courseware (1) and opens the document reader; resType 201
        // takes the test branch.
        when (resource.resType) {
            in ResType.courseware..ResType.library ->
                return getIntentFromResType(resource, resource.resType, showAddToPublish, context)

            ResType.extend -> {
                // An unrecognised or null file type maps to unknown (10101), which
                // getIntentFromResType does not match, so the result is null.
                val fileType = getResTypeByFileType(resource.fileType)
                return getIntentFromResType(resource, fileType, showAddToPublish, context)
            }

            ResType.test ->
                return getIntentFromResType(resource, resource.resType, showAddToPublish, context)

            else -> return null         //未知资源类型
        }
    }

    /**
     * 根据资源类型跳转到对应的DetailActivity
     * @param resType Int
     * @return Intent?
     */
    private fun getIntentFromResType(
        resource: Resource,
        resType: Int,
        showAddToPublish: Boolean,
        context: Context
    ): Intent? {
        // Every value in 1..10 has a branch here, together with test; any other number yields
        // null.
        when (resType) {
            // An implicit Intent with only an action string, so the system picks whichever
            // activity declares that action; context is not used in this branch.
            ResType.courseware, ResType.document, ResType.lessonPlan, ResType.learningGuide, ResType.library ->
                return Intent("ktphone.prepare.read.document")
                    .putExtra("readDocument",
                        ReadDocumentBean().apply {
                            // Takes the type from the resource, not from the resType parameter, so
                            // an extend resource mapped to courseware still sends "11" to the
                            // reader.
                            this.resType = resource.resType.toString()
                            resId = resource.resId
                            this.showAddToPublish = showAddToPublish
                        })

            // Exercise and test build the same Intent, and the showAddToPublish flag travels under
            // the key "isRecommend".
            ResType.exercise -> {
                return Intent(context, ExerciseDetailsActivity::class.java).apply {
                    putExtra("resource", resource)
                    putExtra("isRecommend", showAddToPublish)
                }
            }

            ResType.picture -> {
                return Intent(context, ShowPicActivity::class.java).apply {
                    // The media viewers get the id and the type as a string under the key names
                    // from OpenFileRouterActivity, not the whole resource.
                    putExtra(OpenFileRouterActivity.RES_ID, resource.resId)
                    putExtra(OpenFileRouterActivity.RES_TYPE, resource.resType.toString())
                }
            }

            ResType.audio -> {
                return Intent(context, ShowAudioActivity::class.java).apply {
                    putExtra(OpenFileRouterActivity.RES_ID, resource.resId)
                    putExtra(OpenFileRouterActivity.RES_TYPE, resource.resType.toString())
                }
            }

            // Micro-lesson resources open in the same video player as plain video.
            ResType.video, ResType.micro -> {
                return Intent(context, ShowVideoActivity::class.java).apply {
                    putExtra(OpenFileRouterActivity.RES_ID, resource.resId)
                    putExtra(OpenFileRouterActivity.RES_TYPE, resource.resType.toString())
                }
            }

            //问卷测试
            ResType.test -> {
                return Intent(context, ExerciseDetailsActivity::class.java).apply {
                    putExtra("resource", resource)
                    putExtra("isRecommend", showAddToPublish)
                }
            }

            else -> return null
        }
    }

    /**
     * 获取特定文件类型对应的ResType
     * @param fileType String?
     * @return Int
     */
    private fun getResTypeByFileType(fileType: String?): Int {
        // Every branch below overwrites this starting value, including else. A null fileType
        // matches no key, because a null-safe equals only equals null, and so ends as unknown.
        var resType = ResType.courseware
        when {
            fileType.equals(FleType.ppt, true)
                    || fileType.equals(FleType.pptx, true)
                    || fileType.equals(FleType.docx, true)
                    || fileType.equals(FleType.word, true)
                    || fileType.equals(FleType.doc, true)
                    || fileType.equals(FleType.pdf, true) ->
                resType = ResType.courseware

            fileType.equals(FleType.video, true) ->
                resType = ResType.video

            fileType.equals(FleType.audio, true) ->
                resType = ResType.audio
            //作业型，习题集
            fileType.equals(FleType.exercise, true) -> {
                resType = ResType.exercise
            }

            fileType.equals(FleType.pic, true) || fileType.equals(FleType.gif, true)
                    || fileType.equals(FleType.png, true) ->
                resType = ResType.picture

            // Spreadsheets map to courseware, so they open in the document reader the same way
            // word, ppt and pdf files do.
            fileType.equals(FleType.excel, true) || fileType.equals(FleType.xlsx, true)
                    || fileType.equals(FleType.xls, true) ->
                resType = ResType.courseware

            fileType.equals(FleType.microvideo, true) ->
                resType = ResType.micro

            else -> resType =
                ResType.unknown        //未知资源类型
        }

        return resType
    }

    /**
     * 该资源是否是作业
     * @param resType Int
     * @param fileType String?
     * @return Boolean
     */
    fun isExercise(resType: Int, fileType: String?): Boolean {
        // Example: (11, "SIMUL") gives true because the comparison ignores case; (11, null) gives
        // false; (2, anything) gives true without looking at fileType.
        return when (resType) {
            //作业
            ResType.exercise, ResType.test -> true
            //拓展类型判断fileType是否是习题集
            ResType.extend -> {
                fileType.equals(FleType.exercise, true)
            }

            else -> false
        }
    }

    /**
     * 获取资源的打开链接，doc、docx用owa打开，其余用OOS打开
     * @param fileType String 资源文件的文件格式
     * @param url String 拼接的url
     * @return String 打开链接
     */
    fun getResourceUrl(fileType: String, url: String): String {
        // Only doc and docx go to owa, so the doc branch of getResourceOOSOpenUrl and the excel
        // branch of getResourceOwaUrl run only when those methods are called directly.
        return when (fileType.lowercase()) {
            FleType.doc, FleType.docx -> {
                getResourceOwaUrl(fileType, url)
            }

            else -> {
                getResourceOOSOpenUrl(fileType, url)
            }

        }
    }

    /**
     * 获取OOS的打开链接 用户拼接文档文件，如ppt，word，excel，pdf
     * @param fileType String 资源文件的文件格式
     * @param url String 拼接的url
     * @return String OOS连接
     */
    fun getResourceOOSOpenUrl(fileType: String, url: String): String {
        // Uri.Builder.appendQueryParameter percent-encodes each value, so the WOPISrc value needs
        // no separate encoding here.
        val build: Uri.Builder = when (fileType.lowercase()) {
            FleType.doc, FleType.docx -> {
                Uri.parse(OpenResourceURL.DOC)
                    .buildUpon()
                    .apply {
                        appendQueryParameter(
                            OpenResourceURL.WOPISrc,
                            OpenResourceURL.OOS_SECOND_URL + url
                        )
                    }
            }

            FleType.pdf -> {
                Uri.parse(OpenResourceURL.PDF)
                    .buildUpon()
                    .apply {
                        appendQueryParameter(
                            OpenResourceURL.PdfMode,
                            OpenResourceURL.PdfModeValue
                        )
                        appendQueryParameter(
                            OpenResourceURL.WOPISrc,
                            OpenResourceURL.OOS_SECOND_URL + url
                        )
                    }
            }

            FleType.ppt, FleType.pptx -> {
                Uri.parse(OpenResourceURL.PPT)
                    .buildUpon()
                    .apply {
                        appendQueryParameter(OpenResourceURL.WOPISrc,
                            OpenResourceURL.OOS_SECOND_URL + url)
                    }
            }

            FleType.xls, FleType.xlsx, FleType.excel -> {
                Uri.parse(OpenResourceURL.EXCEL)
                    .buildUpon()
                    .apply {
                        appendQueryParameter(OpenResourceURL.WOPISrc,
                            OpenResourceURL.OOS_SECOND_URL + url)
                    }
            }

            else -> Uri.parse(url).buildUpon()

        }
        // This check runs after the builder is chosen but before the common parameters are added,
        // so a url that is already an OOS link gets no action, sc or Embed parameters.
        if (url.contains(OpenResourceURL.OOS_FIRST_URL)) {
            return url
        }

       // Example: ("pptx", "abc") gives the PPT endpoint with WOPISrc set to the encoded
       // OOS_SECOND_URL + "abc", followed by action=mobileview, a new sc value and Embed=1; for an
       // unlisted type these three are appended to the url itself.
       return build.apply {
            appendQueryParameter(OpenResourceURL.action, OpenResourceURL.actionType)
            appendQueryParameter(OpenResourceURL.sc, AppRequestId.genRequestId("73"))
            appendQueryParameter(OpenResourceURL.Embed, "1")
        }.toString()
    }

    /**
     * 更改OOS的打开链接 用户拼接文档文件，如ppt，word，excel，pdf
     * @param fileType String 资源文件的文件格式
     * @param url String 拼接的url
     * @return String OOS连接
     */
    @Throws(UnsupportedEncodingException::class)
    fun appendResourceOOSUrl(fileType: String, url: String): String {

        // URLEncoder uses form encoding, so a space becomes "+"; the encoding runs even when the
        // shortcut below returns the raw url.
        val encodedUrl = URLEncoder.encode(OpenResourceURL.OOS_SECOND_URL + url, "UTF-8")

        val query = when (fileType.lowercase()) {
            FleType.doc, FleType.docx -> {
                StringBuffer(OpenResourceURL.DOC)
                    .append("?${OpenResourceURL.WOPISrc}=${encodedUrl}")
            }

            FleType.pdf -> {
                StringBuffer(OpenResourceURL.PDF)
                    .append("?${OpenResourceURL.PdfMode}=${OpenResourceURL.PdfModeValue}")
                    .append("&${OpenResourceURL.WOPISrc}=$encodedUrl")
            }

            FleType.ppt, FleType.pptx -> {
                StringBuffer(OpenResourceURL.PPT)
                    .append("?${OpenResourceURL.WOPISrc}=$encodedUrl")
            }

            FleType.xls, FleType.xlsx, FleType.excel -> {
                StringBuffer(OpenResourceURL.EXCEL)
                    .append("?${OpenResourceURL.WOPISrc}=$encodedUrl")
            }

            else -> {
                // Unlisted types keep the url unencoded, and the common parameters are then added
                // to it.
                StringBuffer(url)
            }
        }
        if (url.contains(OpenResourceURL.OOS_FIRST_URL)) {
            return url
        }
        // The document branches above already open the query with "?"; a plain url without a query
        // part gets "?" before the first of these parameters, and the rest join with "&".
        query.apply {
            append("${if (contains('?')) "&" else "?"}${OpenResourceURL.action}=${OpenResourceURL.actionType}")
            append(
                "&${OpenResourceURL.sc}=${
                    AppRequestId.genRequestId("73")
                }"
            )
            append("&${OpenResourceURL.Embed}=1")
        }
        return query.toString()

    }

    /**
     * 获取owa打开地址
     * @param fileType
     * @param url
     * @return
     */
    fun getResourceOwaUrl(fileType: String, url: String): String {
        // A url that already contains this host is returned as is; otherwise the url is placed
        // after src= without encoding.
        val owaUrl = "https://owa.office.example/"
        if (url.contains(owaUrl)) {
            return url
        }
        // Excel goes to the view page and every other type goes to the embed page.
        return when (fileType.lowercase()) {
            FleType.excel -> {
                "${owaUrl}op/view.aspx?src=${url}"
            }
            else -> {
                "${owaUrl}op/embed.aspx?src=${url}"
            }
        }
    }

}

/*
 * Base screen that opens a resource from intent extras. It reads the id, type, file type, name and
 * favorite flag, lets the subclass build its layout, attaches a detail style to that layout and
 * the title bar, then asks OpenFilePresenter for the resource detail. Subclasses show the result
 * in the two abstract callbacks and may use generateSpan to put a type icon in front of a title.
 * The detail style gets lifecycle and key events and is released in onDestroy, together with the
 * presenter's pending request.
 */
package com.lorvavik.prepare.multimedia.view

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceConstant
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.widgets.span.image.TextImageSpan
import com.lorvavik.prepare.R
import com.lorvavik.prepare.detail.DetailStyle
import com.lorvavik.prepare.multimedia.basemedia.IOpenFileView
import com.lorvavik.prepare.multimedia.beans.SourceBean
import com.lorvavik.prepare.multimedia.presenters.OpenFilePresenter

abstract class OpenFileRouterActivity : AppCompatActivity(), IOpenFileView {

    companion object {
        val RES_ID = ResourceConstant.ExtraKey.RES_ID
        val RES_TYPE = ResourceConstant.ExtraKey.RES_TYPE

        /** Opens the screen that shows this resource, as the resource router picks it. */
        fun startActivity(context: Context, resource: Resource, showAddToPublish: Boolean = false) {
            ResourceUtil.startActivity(context, resource, showAddToPublish)
        }
    }

    var resId: String? = null
    var resType: String? = null
    var fileType: String? = null
    var name: String? = null
    var isFavorite: Boolean = false
    var fromType: Int? = null
    /**
     * JvmName avoids a JVM signature clash with the getters generated for the properties, while
     * keeping these names in Kotlin.
     */
    @JvmName("resIdOf") fun getResId() = resId
    @JvmName("resTypeOf") fun getResType() = resType
    @JvmName("fromTypeOf") fun getFromType() = fromType
    /**
     * Taken from DetailManger, or a new DetailStyle when DetailManger returns null; cleared in
     * onDestroy.
     */
    protected var detailStyle: DetailManger.IDetailViewStyle? = null
    lateinit var openFilePresenter: OpenFilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra gives 0, which means portrait; the orientation is set before
        // super.onCreate.
        fromType = intent.getIntExtra(ResourceConstant.ExtraKey.FORM_TYPE, 0)
        // Only from type 2 may rotate with the sensor; everything else stays portrait
        requestedOrientation = if (fromType == 2) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        resId = intent.getStringExtra(ResourceConstant.ExtraKey.RES_ID)
        resType = intent.getStringExtra(ResourceConstant.ExtraKey.RES_TYPE)
        fileType = intent.getStringExtra(ResourceConstant.ExtraKey.FILE_TYPE)
        name = intent.getStringExtra(ResourceConstant.ExtraKey.NAME)
        isFavorite = intent.getBooleanExtra(ResourceConstant.ExtraKey.IS_FAVORITE, false)
        // The layout must exist before initDetailStyle, which needs getContentView and the title
        // bar view.
        setMyContentView()
        initDetailStyle()
        openFilePresenter = OpenFilePresenter(this, this)
        val ires = resId
        val itype = resType
        // Without both an id and a type no request is made, so neither result callback fires.
        if(ires != null && itype != null){
            openFilePresenter.getResource(ires, itype)
        }

        setListener()
    }

    abstract fun setMyContentView()

    abstract fun getContentView(): ViewGroup?

    private fun initDetailStyle() {
        detailStyle = DetailManger.getDetailStyle()
        if (detailStyle == null) {
            detailStyle = DetailStyle()
        }
        // getContentView must return non-null by this point, or this line throws.
        detailStyle?.addDetailContentOperation(this, getContentView()!!)
        // This runs before the request starts, so a non-numeric resType fails onCreate before any
        // network call.
        detailStyle?.setIsFavorite(resId, isFavorite, resType?.toInt())
        detailStyle?.getTitleView(this, findViewById<ViewGroup>(R.id.titleBarLayout))
    }

    override fun onStart() {
        super.onStart()
        detailStyle?.onStart()
    }

    override fun onStop() {
        super.onStop()
        detailStyle?.onStop()
    }

    private fun setListener() {
        val resource = Resource()
        resource.fileType = fileType
        resource.resId = resId
        // RES_TYPE is applied only when present; a non-numeric value makes this line throw.
        resType?.toInt()?.let { resource.resType = it }
        resource.isFavorite = isFavorite
        resource.name = name
        resource.uid = AccountManger.getUid()
        detailStyle?.setDetail(resource.resId.toString(), resource)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any detail request still pending for this screen's model.
        openFilePresenter.onDestroy()
        detailStyle?.onDestroy()
        detailStyle?.let { DetailManger.clearDetailTitle(it) }
        detailStyle = null
    }

    abstract override fun ongetResourceFail(msg: String)

    abstract override fun ongetResourceSuccess(source: SourceBean)

    /**
     * Given a different JVM name because it would otherwise compile to the same signature as the
     * two-argument generateSpan.
     */
    @JvmName("generateSpanOn") fun TextView.generateSpan(source: SourceBean) = generateSpan(this, source)

    fun generateSpan(tv: TextView, source: SourceBean) {
        // For example, resType 7 picks the video icon, and any value other than 6 to 9 picks
        // res_unknow_icon.
        val constantRestype = when (source.resType) {
            6 -> R.drawable.res_audio_icon
            7 -> R.drawable.res_video_icon
            8 -> R.drawable.res_picture_icon
            9 -> R.drawable.res_weike_icon
            else -> R.drawable.res_unknow_icon
        }
        val size = resources.getDimensionPixelSize(R.dimen.navigationImageSize)
        val imageSpan = TextImageSpan.Builder(this).alignment(2).drawable(constantRestype).drawableSize(size, size).build()
        val spanString = SpannableString("  " + source.name)
        // The span covers only index 0, so the icon replaces the first space and the second space
        // separates it from the name.
        spanString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tv.text = spanString
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The style sees every key press, but its result is ignored; super decides whether the
        // event is consumed.
        detailStyle?.onKeyDown(this, keyCode, event)
        return super.onKeyDown(keyCode, event)
    }
}

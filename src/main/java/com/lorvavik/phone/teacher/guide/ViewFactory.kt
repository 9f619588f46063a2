/*
 * Builds a single guide page for GuideActivity's pager. It inflates view_guide and sets the small
 * image from tabUrl and the title and subtitle texts. Glide loads the full image resource url into
 * a new ImageView, which is handed to the page's AutoScaleView.
 */
package com.lorvavik.phone.teacher.guide

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lorvavik.phone.teacher.R

object ViewFactory {

    fun getImageView(
        context: Context,
        guideViewInfo: GuideViewInfo
    ): View {
        //获取屏幕宽高
        val resources = context.resources
        val dm = resources.displayMetrics

        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_guide, null)
        val autoScaleView =
            view.findViewById<View>(R.id.autoScaleView) as AutoScaleView
        val imageView = view.findViewById<View>(R.id.image) as ImageView
        imageView.setImageResource(guideViewInfo.tabUrl)

        val textViewTitle = view.findViewById<View>(R.id.title) as TextView
        textViewTitle.text=guideViewInfo.tilte
        val textViewSubTitle = view.findViewById<View>(R.id.subtitle) as TextView
        textViewSubTitle.text=guideViewInfo.subtite

        val imageView2 = ImageView(context)

        // Disk caching is off, and the decode size is set to the screen's pixel width and height,
        // for example 1080 by 1920.
        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(dm.widthPixels, dm.heightPixels)
        // Glide loads asynchronously, so imageView2 may still be empty when the page view is
        // returned and gets its image later.
        Glide.with(context).load(guideViewInfo.url).apply(requestOptions).into(imageView2)

        autoScaleView.addViews(imageView2)
        return view
    }
}

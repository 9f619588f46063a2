/*
 * Shows an empty-state panel inflated from layout_empty, with an icon, a main text and a notices
 * line that can be hidden. The attribute constructor reads the OKEmptyView styleable values once
 * and applies them through the same public setters that callers use later. Each setter looks its
 * child up by id and does nothing if that child is absent.
 */
package com.lorvavik.phone.commons.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvavik.phone.commons.R

class OKEmptyView : LinearLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_empty, this, true)
    }
    /**
     * The one-argument constructor only inflates the layout. This one also applies the XML
     * attributes, and uses frame_empty_image when no emptyImage is given.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_empty, this, true)
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.OKEmptyView)
        val emptyImgId = array.getResourceId(R.styleable.OKEmptyView_emptyImage, R.drawable.frame_empty_image)
        val emptyText = array.getString(R.styleable.OKEmptyView_emptyText)
        val noticesStatus = array.getBoolean(R.styleable.OKEmptyView_showNotices, false)
        val noticesText = array.getString(R.styleable.OKEmptyView_noticesText)
        array.recycle()

        setEmptyIcon(emptyImgId)
        emptyText?.let {
            setEmptyText(it)
        }
        showEmptyNotices(noticesStatus)
        // A non-null noticesText makes the notices line visible even when showNotices is false,
        // because this runs after showEmptyNotices(noticesStatus).
        noticesText?.let {
            showEmptyNotices(true)
            setEmptyNoticesText(it)
        }
    }

    fun setEmptyText(text: String) {
        findViewById<TextView>(R.id.empty_text)?.let {
            it.text = text
        }
    }

    fun setEmptyText(resId: Int) {
        findViewById<TextView>(R.id.empty_text)?.let {
            it.setText(resId)
        }
    }

    fun showEmptyNotices(show: Boolean) {
        findViewById<View>(R.id.empty_text_notes)?.let {
            it.visibility = if (show) VISIBLE else GONE
        }
    }

    fun setEmptyNoticesText(text: String) {
        findViewById<TextView>(R.id.empty_text_notes)?.let {
            it.text = text
        }
    }
    fun setEmptyNoticesText(resId: Int) {
        findViewById<TextView>(R.id.empty_text_notes)?.let {
            it.setText(resId)
        }
    }

    fun setEmptyIcon(resId: Int) {
        findViewById<ImageView>(R.id.empty_icon)?.let {
            it.setImageResource(resId)
        }
    }
}

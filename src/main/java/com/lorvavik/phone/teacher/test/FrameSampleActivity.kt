/*
 * Builds the screen in code: one button per state frame, a button back to the content, and below
 * them the host FrameLayout holding a plain text view. FrameWrapper wraps that host, so each tap
 * switches what the host shows.
 */
package com.lorvavik.phone.teacher.test

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper

/** Sample of the state frames: loading, error and empty over a content view. */
class FrameSampleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val host = FrameLayout(this).apply { addView(TextView(context).apply { text = "内容" }) }
        val frameWrapper = FrameWrapper(host)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            for ((label, frame) in listOf("加载" to FrameWrapper.PROGRESS, "异常" to FrameWrapper.ERROR, "空页面" to FrameWrapper.EMPTY)) {
                addView(Button(context).apply {
                    text = label
                    setOnClickListener { frameWrapper.setFrame(frame) }
                })
            }
            addView(Button(context).apply {
                text = "内容"
                setOnClickListener { frameWrapper.showContentView() }
            })
            // The host is added last, with height 0 and weight 1, so it fills whatever height the
            // buttons leave.
            addView(host, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
    }
}

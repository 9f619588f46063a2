/*
 * Wires the click handling for four TitleBar views and two standalone TextViews in the sample
 * layout, all set up once in onCreate. Tapping back on any bar finishes the activity. Menu taps
 * show a toast with the item position, and titleBar2 also opens a WebBrowserActivity before its
 * toast. The centre text of titleBar3 and titleBar4 is replaced at runtime, but only when their
 * centerLayout is a TextView. The two standalone views flip their selected state on each tap.
 */
package com.lorvavik.phone.teacher.test

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.okaytitlebar.listener.OnMenuItemClickListener
import com.lorvavik.phone.commons.views.webview.WebBrowserActivity
import com.lorvavik.phone.teacher.R
import java.util.Random

class TitleBarSampleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the findViewById calls below, because they need the inflated layout
        // to find these ids.
        setContentView(R.layout.activity_titlebar_sample)

        findViewById<TitleBar>(R.id.titleBar1).setOnNavigationBackListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        // i is the item position that the bar reports, so the toast reads, for example,
        // position:2.
        findViewById<TitleBar>(R.id.titleBar1).setOnMenuItemClickListener(object : OnMenuItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                Toast.makeText(applicationContext, "position:" + i, Toast.LENGTH_SHORT).show()
            }
        })

        findViewById<TitleBar>(R.id.titleBar2).setOnNavigationBackListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        findViewById<TitleBar>(R.id.titleBar2).setOnMenuItemClickListener(object : OnMenuItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                // Opens the browser screen on top of this activity, then goes on to show the same
                // position toast as titleBar1.
                WebBrowserActivity.startActivity(this@TitleBarSampleActivity, "https://meeting.tencent.com/detail.html?token=YOUR_MEETING_TOKEN&meetingcode=YOUR_MEETING_CODE&sdkappid=YOUR_SDK_APP_ID&show8k=0")

                Toast.makeText(applicationContext, "position:" + i, Toast.LENGTH_SHORT).show()
            }
        })

        findViewById<TitleBar>(R.id.titleBar3).setOnNavigationBackListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        val centerLayout = findViewById<TitleBar>(R.id.titleBar3).centerLayout
        // centerLayout can be any view, and the listener is set only when it is a TextView, so
        // other centre content gets no click handling.
        if (centerLayout is TextView) {
            val centerLayoutView = centerLayout
            centerLayoutView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Each click replaces the text with the fixed prefix followed by a number from
                    // a new Random.
                    centerLayoutView.text = "我要动态替换了" + Random().nextInt() * 100
                }
            })
        }


        findViewById<TitleBar>(R.id.titleBar4).setOnNavigationBackListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        val menuLayout = findViewById<TitleBar>(R.id.titleBar4).menuLayout
        // When menuLayout is null, titleBar4 gets no menu handling at all.
        if (menuLayout != null) {
            menuLayout.setOnMenuItemClickListener(object : OnMenuItemClickListener {
                override fun onItemClick(view: View, i: Int) {
                    // Chooses the action by the clicked view's id rather than by position i, and
                    // ids other than iv_manager and tv_about do nothing.
                    when (view.id) {
                        R.id.iv_manager -> Toast.makeText(applicationContext, "position:" + i, Toast.LENGTH_SHORT)
                            .show()
                        R.id.tv_about -> {
                                // Looks the bar up again at click time and applies the same
                                // TextView check as titleBar3 before changing the centre text.
                                val centerLayout = findViewById<TitleBar>(R.id.titleBar4).centerLayout
                                if (centerLayout is TextView) {
                                    val centerLayoutView = centerLayout
                                    centerLayoutView.text =
                                        "我要动态替换了" + Random().nextInt() * 100
                                }
                        }
                    }
                }
            })
        }

        findViewById<TextView>(R.id.publishMenuView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The selection is toggled first so that the label below reads the new state:
                // going from unselected to selected shows the first label.
                view.isSelected = !view.isSelected
                (view as TextView).text = if (view.isSelected) "已添加" else "添加发布"
            }
        })
        findViewById<TextView>(R.id.addMenuView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only the selected flag flips here, and the text is left as it is.
                view.isSelected = !view.isSelected
            }
        })
    }
}

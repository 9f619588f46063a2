/*
 * Shows the release resource list. Its goRelease text opens the release attribute screen through
 * ActivityRouter, and the title bar's back action finishes this activity.
 */
package com.lorvavik.prepare.release

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.prepare.R

class ReleaseResourceListActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_prepare_relese_list)
        // Views can only be found after setContentView, so initView has to run after it.
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.goRelease).setOnClickListener {
            ActivityRouter.toReleaseAttribute(it.context)
        }
        findViewById<TitleBar>(R.id.titleBar).setOnNavigationBackListener { finish() }
    }


}

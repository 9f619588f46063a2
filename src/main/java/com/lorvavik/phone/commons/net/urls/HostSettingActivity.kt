/*
 * Lets a user pick one of four host environments and persists the choice through HostTypeStorage.
 * onCreate highlights the card of the stored type and records it in both initSelectedType and
 * currentSelectedType. Each card click repaints all cards white, highlights the tapped one and
 * updates only currentSelectedType. Confirm saves only when the selection differs from the
 * starting one, then closes. The gear icons open HostSettingSettingActivity with the matching type
 * under the extra "what", and another card opens FlutterIPDelegatePage.
 */
package com.lorvavik.phone.commons.net.urls

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.lorvavik.phone.commons.R
import com.lorvavik.phone.commons.net.FlutterIPDelegatePage
import com.lorvavik.phone.commons.widgets.Ext

class HostSettingActivity : AppCompatActivity() {

    /**
     * Type stored when the screen opened; compared on confirm to skip an unchanged save.
     */
    private lateinit var initSelectedType: String
    /**
     * Type currently highlighted; both fields are set only inside the when below, so they stay
     * uninitialized if it throws.
     */
    private lateinit var currentSelectedType: String
    companion object {
        /**
         * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from the application
         * context, as done here.
         */
        fun launch() {
            Ext.getApplication().startActivity(Intent(Ext.getApplication(), HostSettingActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host_setting)

        val selectedColor = resources.getColor(R.color.color_0082FF)
        // Maps the stored type to its card; any value outside the four handled ones reaches the
        // throw, so onCreate fails and the screen cannot open.
        when (HostTypeStorage.current()) {
            HostType.QA_DEV -> {
                findViewById<CardView>(R.id.dockerDevLayout).setCardBackgroundColor(selectedColor)
                initSelectedType = HostType.QA_DEV
                currentSelectedType = HostType.QA_DEV
            }
            HostType.QA_HOTFIX -> {
                findViewById<CardView>(R.id.dockerHotfixLayout).setCardBackgroundColor(selectedColor)
                initSelectedType = HostType.QA_HOTFIX
                currentSelectedType = HostType.QA_HOTFIX
            }
            HostType.QA_YACE -> {
                findViewById<CardView>(R.id.dockerYaceLayout).setCardBackgroundColor(selectedColor)
                initSelectedType = HostType.QA_YACE
                currentSelectedType = HostType.QA_YACE
            }
            HostType.DEV -> {
                findViewById<CardView>(R.id.devLayout).setCardBackgroundColor(selectedColor)
                initSelectedType = HostType.DEV
                currentSelectedType = HostType.DEV
            }
            else -> {
                throw IllegalStateException("error environment")
            }
        }
        // Same four cards as the when above, gathered in one array so each click handler can reset
        // them all to white before highlighting its own.
        val cardViews = arrayOf(
            findViewById<CardView>(R.id.dockerDevLayout),
            findViewById<CardView>(R.id.dockerHotfixLayout),
            findViewById<CardView>(R.id.dockerYaceLayout),
            findViewById<CardView>(R.id.devLayout)
        )
        // Tapping changes only the highlight and currentSelectedType; nothing is saved until
        // confirm.
        findViewById<CardView>(R.id.dockerDevLayout).setOnClickListener {
            cardViews.forEach {
                it.setCardBackgroundColor(Color.WHITE)
            }
            findViewById<CardView>(R.id.dockerDevLayout).setCardBackgroundColor(selectedColor)
            currentSelectedType = HostType.QA_DEV
        }
        findViewById<CardView>(R.id.dockerHotfixLayout).setOnClickListener {
            cardViews.forEach {
                it.setCardBackgroundColor(Color.WHITE)
            }
            findViewById<CardView>(R.id.dockerHotfixLayout).setCardBackgroundColor(selectedColor)
            currentSelectedType = HostType.QA_HOTFIX
        }
        findViewById<CardView>(R.id.dockerYaceLayout).setOnClickListener {
            cardViews.forEach {
                it.setCardBackgroundColor(Color.WHITE)
            }
            findViewById<CardView>(R.id.dockerYaceLayout).setCardBackgroundColor(selectedColor)
            currentSelectedType = HostType.QA_YACE
        }
        findViewById<CardView>(R.id.devLayout).setOnClickListener {
            cardViews.forEach {
                it.setCardBackgroundColor(Color.WHITE)
            }
            findViewById<CardView>(R.id.devLayout).setCardBackgroundColor(selectedColor)
            currentSelectedType = HostType.DEV
        }

        // Both branches close the screen; the save and the toast happen only if a different type
        // was picked, e.g. DEV chosen when QA_DEV was stored.
        findViewById<Button>(R.id.confirm).setOnClickListener {
            if (currentSelectedType == initSelectedType) {
                finish()
            } else {
                HostTypeStorage.save(currentSelectedType)
                Toast.makeText(application, "设置已生效", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        findViewById<CardView>(R.id.flutter_proxy).setOnClickListener {
            startActivity(Intent(this, FlutterIPDelegatePage::class.java))
        }

        // Each gear opens the shared detail screen, passing its type under the key what, so one
        // activity serves all four environments.
        findViewById<ImageView>(R.id.setting_qadev).apply {
            setOnClickListener {
                startActivity(Intent(this@HostSettingActivity, HostSettingSettingActivity::class.java).apply {
                    putExtra("what", HostType.QA_DEV)
                })
            }
        }
        findViewById<ImageView>(R.id.setting_qahotfix).apply {
            setOnClickListener {
                startActivity(Intent(this@HostSettingActivity, HostSettingSettingActivity::class.java).apply {
                    putExtra("what", HostType.QA_HOTFIX)
                })
            }
        }

        findViewById<ImageView>(R.id.setting_qayace).apply {
            setOnClickListener {
                startActivity(Intent(this@HostSettingActivity, HostSettingSettingActivity::class.java).apply {
                    putExtra("what", HostType.QA_YACE)
                })
            }
        }

        findViewById<ImageView>(R.id.setting_dev).apply {
            setOnClickListener {
                startActivity(Intent(this@HostSettingActivity, HostSettingSettingActivity::class.java).apply {
                    putExtra("what", HostType.DEV)
                })
            }
        }


    }
}

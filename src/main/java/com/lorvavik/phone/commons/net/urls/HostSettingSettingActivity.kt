/*
 * Debug screen that edits the locally saved app domain, upgrade and H5 hosts for one environment,
 * chosen by the "what" intent extra. onCreate wires the confirm and reset buttons first, then
 * either titles and fills the inputs for a known environment or closes the screen. Confirm writes
 * all three fields through LocalHostUrlStorage, and reset deletes them. OKUrls uses these values
 * on its next read whenever this environment is the current one in a debug build.
 */
package com.lorvavik.phone.commons.net.urls

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.lorvavik.phone.commons.R

/**
 * 修改指定环境(由 "what" 传入)的本地域名配置,调试用
 */
class HostSettingSettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host_setting_setting)

        // Environment key compared with the HostType strings; it also prefixes the storage keys
        // written on confirm and reset.
        val type = intent.getStringExtra("what")


        findViewById<Button>(R.id.confirm).setOnClickListener {
            val domainURL = findViewById<EditText>(R.id.domainHost).text.toString().trim()
            val upgradeURL = findViewById<EditText>(R.id.upgradeInput).text.toString().trim()
            val h5Host = findViewById<EditText>(R.id.h5Host).text.toString().trim()

            // Each field is trimmed first, so a value of only spaces also counts as empty; a save
            // therefore never stores an empty host.
            if (domainURL.isEmpty()||upgradeURL.isEmpty()|| h5Host.isEmpty() ){
                Toast.makeText(this,"url不能为空",Toast.LENGTH_SHORT).show()
            }else{
                LocalHostUrlStorage.save(type,domainURL,upgradeURL,h5Host)
                Toast.makeText(this,"URL已保存",Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        findViewById<Button>(R.id.reset).setOnClickListener {
            // Once the keys are removed, syncInput finds no override and refills the inputs with
            // the OriginUrls defaults.
            LocalHostUrlStorage.clear(type)
            syncInput(type)
            Toast.makeText(this,"已重置",Toast.LENGTH_SHORT).show()
        }

        // Only the four editable environments get a title and filled inputs; any other value,
        // including HostType.RELEASE or a missing extra, ends the activity.
        if (type == HostType.DEV ) {
            findViewById<TextView>(R.id.titleText).text = "开发环境域名修改: "
            syncInput(type)
        }else if (type == HostType.QA_DEV ) {
            findViewById<TextView>(R.id.titleText).text = "QA DEV环境域名修改: "
            syncInput(type)
        }else if (type == HostType.QA_HOTFIX ) {
            findViewById<TextView>(R.id.titleText).text = "Stress环境域名修改: "
            syncInput(type)
        }else if (type == HostType.QA_YACE ) {
            findViewById<TextView>(R.id.titleText).text = "Yace环境域名修改: "
            syncInput(type)
        }else{
            finish()
        }
    }

    /**
     * Shows the stored override for each field, else the OriginUrls default; a type outside the
     * four leaves the inputs untouched.
     */
    private fun syncInput(type:String) {
        if (type == HostType.DEV){
            findViewById<EditText>(R.id.domainHost).setText(LocalUrls.DEV.getApp_domain()?: OriginUrls.DEV.getApp_domain())
            findViewById<EditText>(R.id.upgradeInput).setText(LocalUrls.DEV.getUpgrade_domain()?: OriginUrls.DEV.getUpgrade_domain())
            findViewById<EditText>(R.id.h5Host).setText(LocalUrls.DEV.getH5_domain()?: OriginUrls.DEV.getH5_domain())
        }else if (type == HostType.QA_DEV){
            findViewById<EditText>(R.id.domainHost).setText(LocalUrls.QA_DEV.getApp_domain()?: OriginUrls.QA_DEV.getApp_domain())
            findViewById<EditText>(R.id.upgradeInput).setText(LocalUrls.QA_DEV.getUpgrade_domain()?: OriginUrls.QA_DEV.getUpgrade_domain())
            findViewById<EditText>(R.id.h5Host).setText(LocalUrls.QA_DEV.getH5_domain()?:OriginUrls.QA_DEV.getH5_domain())
        }else if (type == HostType.QA_HOTFIX){
            findViewById<EditText>(R.id.domainHost).setText(LocalUrls.QA_HOTFIX.getApp_domain()?: OriginUrls.QA_HOTFIX.getApp_domain())
            findViewById<EditText>(R.id.upgradeInput).setText(LocalUrls.QA_HOTFIX.getUpgrade_domain()?:OriginUrls.QA_HOTFIX.getUpgrade_domain())
            findViewById<EditText>(R.id.h5Host).setText(LocalUrls.QA_HOTFIX.getH5_domain()?:OriginUrls.QA_HOTFIX.getH5_domain())
        }else if (type == HostType.QA_YACE){
            findViewById<EditText>(R.id.domainHost).setText(LocalUrls.QA_YACE.getApp_domain()?: OriginUrls.QA_YACE.getApp_domain())
            findViewById<EditText>(R.id.upgradeInput).setText(LocalUrls.QA_YACE.getUpgrade_domain()?:OriginUrls.QA_YACE.getUpgrade_domain())
            findViewById<EditText>(R.id.h5Host).setText(LocalUrls.QA_YACE.getH5_domain()?:OriginUrls.QA_YACE.getH5_domain())
        }
    }
}

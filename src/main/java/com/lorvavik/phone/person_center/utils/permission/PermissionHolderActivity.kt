/*
 * Runs one runtime permission request for PermissionRequester. launch passes a callback key and a
 * permission name as extras, and onCreate asks the system for that permission. doOver then removes
 * the callback stored under the key, invokes it with the outcome and finishes. Missing extras end
 * the activity at once with false.
 */
package com.lorvavik.phone.person_center.utils.permission

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

internal class PermissionHolderActivity : AppCompatActivity() {
    private val sign by lazy { intent?.getStringExtra("s") }
    private val permission by lazy { intent?.getStringExtra("p") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (sign.isNullOrEmpty() || permission.isNullOrEmpty()) {
            doOver(false)
            return
        }
        ActivityCompat.requestPermissions(this, arrayOf(permission!!), 7788)
    }

    private fun doOver(it: Boolean) {
        val list = sign?.let {
            // Removing the callback rather than reading it means it fires at most once and the map
            // no longer holds it.
            PermissionRequester.callbacks.remove(it)
        }
        list?.invoke(it)
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 7788) {
            // Rechecks the current grant state instead of reading grantResults.
            doOver(permissionGranted(permission!!))
        } else {
            doOver(false)
        }
    }

    /**
     * Back press is ignored, so the activity ends only through doOver.
     */
    override fun onBackPressed() {

    }

    companion object {
        fun launch(act: Activity, s: String, p: String) {
            val intent = Intent(act, PermissionHolderActivity::class.java)
            intent.putExtra("s", s)
                .putExtra("p", p)
            act.startActivity(intent)
        }
    }

}

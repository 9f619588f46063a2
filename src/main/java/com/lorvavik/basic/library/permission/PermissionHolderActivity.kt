/*
 * Shows a holder activity that asks the system for one runtime permission and reports the outcome
 * to the callback PermissionRequester stored under a sign. launch passes the sign and the
 * permission as extras. onCreate requests the permission, or finishes at once with false when
 * either extra is missing or empty. The result handler checks whether the permission is now
 * granted, and doOver delivers that answer.
 */
package com.lorvavik.basic.library.permission

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class PermissionHolderActivity : AppCompatActivity() {

    companion object {
        fun launch(act: Activity, sign: String, p: String) {
            val intent = Intent(act, PermissionHolderActivity::class.java)
            intent.putExtra("s", sign).putExtra("p", p)
            act.startActivity(intent)
        }
    }

    private val sign by lazy { intent?.getStringExtra("s") }
    private val permission by lazy { intent?.getStringExtra("p") }
    /**
     * Fixed request code; a result that arrives with any other code is reported as false.
     */
    private val mRequestCode = 7788

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (sign == null || sign!!.isEmpty() || permission == null || permission!!.isEmpty()) {
            doOver(false)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission!!), mRequestCode)
        }
    }

    override fun onBackPressed() {
        // 屏蔽返回键
    }

    private fun doOver(result: Boolean) {
        // 回调取出后即从表中移除，保证同一请求只回调一次
        PermissionRequester.callbacks.remove(sign)?.invoke(result)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        doOver(if (requestCode == mRequestCode) permissionGranted(permission!!) else false)
    }

}

/*
 * Two buttons, one per permission, each going through the permission dispatcher's check. For each
 * permission, the outcome lands in one of three toast functions below: granted, denied, or denied
 * for good. The rationale functions go on with the request at once.
 */
package com.lorvavik.phone.teacher.test

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import permissions.dispatcher.PermissionRequest

/** Sample of the permission dispatcher: camera and contacts, each with its rationale and denial paths. */
class PermissionsSampleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(context).apply {
                text = "相机权限"
                setOnClickListener { showCameraWithPermissionCheck() }
            })
            addView(Button(context).apply {
                text = "联系人权限"
                setOnClickListener { showContactsWithPermissionCheck() }
            })
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the dispatcher's two-argument overload, which picks the granted,
        // denied or never-ask-again function for the request code.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    fun showCamera() = toast("相机权限已获取")

    /**
     * The rationale step continues straight to the system dialog without showing the user
     * anything.
     */
    fun showRationaleForCamera(request: PermissionRequest) = request.proceed()

    fun onCameraDenied() = toast("相机权限被拒绝")

    fun onCameraNeverAskAgain() = toast("相机权限不再询问")

    fun showContacts() = toast("联系人权限已获取")

    fun showRationaleForContacts(request: PermissionRequest) = request.proceed()

    fun onContactsDenied() = toast("联系人权限被拒绝")

    fun onContactsNeverAskAgain() = toast("联系人权限不再询问")
}

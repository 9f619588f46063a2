/*
 * Shows the app's icon, name and version on an about screen and wires update checking through an
 * AppUpdateFragment. On creation it attaches a detector whose listener stores an update's
 * description in the fragment when one exists. It then starts a background check that shows or
 * hides a marker view, and binds the update button and two protocol links. The autoCheckVersion
 * flag lets the first empty update result pass silently, so only later ones show a latest-version
 * toast.
 */
package com.lorvavik.phone.person_center.setting

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.appupdate.detect.UpdateResponseItem
import com.lorvavik.appupdate.library.AppUpdateFragment
import com.lorvavik.appupdate.library.detect.AppUpdateDetection
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.update.TeachPhoneAppUpdateDetector
import com.lorvavik.phone.commons.views.webview.PrivacyProtocolWebBrowserActivity
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.net.Urls
import com.lorvavik.teacher.phone.widgets.library.editlayout.DividerLinearLayout
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setOnNavigationBackListener(View.OnClickListener {
            finish()
        })
        // Get App icon.
        val icon = packageManager?.getApplicationIcon(applicationInfo)
        findViewById<ImageView>(R.id.appIconView).setImageDrawable(icon)
        // Get App name.
        runCatching {
            // Any exception while looking up or labelling the package falls through to onFailure,
            // which sets a fixed fallback name instead.
            val appName = packageManager.getPackageInfo(packageName, 0).applicationInfo.loadLabel(packageManager).toString()
            findViewById<TextView>(R.id.appNameView).text = appName
        }.onFailure {
            findViewById<TextView>(R.id.appNameView).text = "OK老师-校园版"
        }
        // Get App short version.
        findViewById<TextView>(R.id.appVersionView).text = getAppPackageInfo(this)?.versionName ?: ""
        // init app update detection instance.
        var autoCheckVersion = true
        AppUpdateFragment.injectIfNeededIn(this)
        val appUpdateFragment = AppUpdateFragment.get(this)
        val appUpdateDetector = TeachPhoneAppUpdateDetector()
        appUpdateDetector.addAppUpdateRequestListener(object : AppUpdateDetection.OnAppUpdateRequestListener<UpdateResponseItem.Data.Apps>{
            override fun onAppUpdate(app: UpdateResponseItem.Data.Apps?, errorInfo: String?) {
                // A null app means no update was found. The first such result only clears
                // autoCheckVersion, and every later one shows a toast. runOnUiThread keeps the
                // toast on the main thread whichever thread delivers the callback.
                if (app == null) {
                    if (autoCheckVersion) {
                        autoCheckVersion = false
                    } else {
                        runOnUiThread {
                            ToastCompat.toast(applicationContext, R.string.the_latest_version)
                        }
                    }
                    return
                }
                // A found update is marked as not forced, and its description becomes the
                // fragment's update message.
                appUpdateFragment.forceUpdate = false
                appUpdateFragment.updateMessage = app.desc
            }
        })
        appUpdateFragment.setAppUpdateDetection(appUpdateDetector)

        //  check new version.
        checkNewVersion(appUpdateFragment)

        findViewById<DividerLinearLayout>(R.id.appUpdateButton).onBlockClick {
            appUpdateFragment.checkAndShowDialog()
        }
        (findViewById<TextView>(R.id.user_protocol_item)).onBlockClick {
            PrivacyProtocolWebBrowserActivity.startActivity(this, Urls.User.URL_USER_ARGUMENT)
        }
        (findViewById<TextView>(R.id.privacy_protocol_item)).onBlockClick {
            PrivacyProtocolWebBrowserActivity.startActivity(this, Urls.User.URL_PRIVACY_PROTOCOL)
        }
    }

    private fun checkNewVersion(appUpdateFragment: AppUpdateFragment) {
        // hasNewVersion runs on the shared AsyncTask pool, off the main thread. post hands the
        // result back to the view, which then sets the marker to VISIBLE for true and INVISIBLE
        // for false.
        threadExecutor.execute {
            val result = appUpdateFragment.hasNewVersion()
            findViewById<View>(R.id.updateMarkView).post {
                findViewById<View>(R.id.updateMarkView).visibility = if (result) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * Returns null, after printing the stack trace, when the package name is not found; the caller
     * then shows an empty version string.
     */
    private fun getAppPackageInfo(context: Context): PackageInfo? {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.applicationContext.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return packageInfo
    }

    private companion object {
        /**
         * Lives in the companion, so every instance of the activity shares it. It is the
         * platform's AsyncTask pool, which this class neither owns nor shuts down.
         */
        private val threadExecutor =  AsyncTask.THREAD_POOL_EXECUTOR
    }
}

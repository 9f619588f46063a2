/*
 * Hosts four tab fragments under a bottom tab bar. Selecting a tab shows its fragment and hides
 * the one before it through separate fragment transactions, with lastPosition carrying the
 * previous selection between clicks. The first three tabs also open the login screen when no token
 * is stored. onCreate builds the tabs, sets up the back-press exit handler and starts the app
 * update check. onStart reloads permissions each time the screen becomes visible.
 */
package com.lorvavik.phone.teacher

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lorvavik.appupdate.detect.UpdateResponseItem
import com.lorvavik.appupdate.library.AppUpdateFragment
import com.lorvavik.appupdate.library.detect.AppUpdateDetection
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.account.AccountUtil
import com.lorvavik.phone.commons.update.TeachPhoneAppUpdateDetector
import com.lorvavik.phone.commons.utils.NClick
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity
import com.lorvavik.phone.person_center.myself.MineFragment
import com.lorvavik.phone.person_center.permission.PermissionPresenter
import com.lorvavik.phone.teacher.test.TestSampleActivity
import com.lorvavik.prepare.commons.TabSwitchAble
import com.lorvavik.prepare.magicmirror.MagicMirrorTabFragment
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources
import com.lorvavik.prepare.recommend.ObserveTabFragment
import com.lorvavik.prepare.teaching.TeachingTabFragment
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectItemClickedListener
import com.lorvavik.teacher.phone.widgets.library.tab.TabLinearLayout
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

class MainActivity : AppCompatActivity(), MSelectedResources.MagicMirrorMainActivitySign, TabSwitchAble {

    /**
     * -1 means no tab has been shown yet, so the first selection has no fragment to hide.
     */
    private var lastPosition = -1;
    private var click: NClick<Void>? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initTagHostItems();
        click = object : NClick<Void>(2, 2000) {
            override fun toDo(vararg obj: Void?) {
                closeApp()
            }

            override fun noToDo() {
                super.noToDo()
                ToastCompat.customToast(applicationContext, resources.getString(R.string.click_exit))
            }
        }
        checkAndShowDialog();

        findViewById<Button>(R.id.buttonLayout).setOnClickListener {
            startActivity(Intent(this, TestSampleActivity::class.java))
        }
    }

    private fun initTagHostItems() {
        // Each entry pairs a fragment with whether its tab asks for login; list positions match
        // the 0..3 range that switchTab accepts.
        val tabItems = ArrayList<Pair<Fragment, Boolean>>()
        tabItems += ObserveTabFragment.newInstance() to true;
        tabItems += MagicMirrorTabFragment() to true;
        tabItems += TeachingTabFragment() to true;
        tabItems += MineFragment.newInstance() to false
        findViewById<TabLinearLayout>(R.id.tabLayout)
            .setOnSelectItemClickedListener(object : OnSelectItemClickedListener {
                override fun onItemClick(
                    parent: ViewGroup,
                    v: View,
                    position: Int,
                    fromUser: Boolean
                ) {
                    val (fragment, login) = tabItems[position]
                    // Re-selecting the current tab skips every transaction but still refreshes
                    // lastPosition and the bottom views.
                    if (position != lastPosition) {
                        // Starting login does not stop the switch, so the fragment is shown
                        // anyway.
                        if (login) {
                            startActivityByLogin();
                        }
                        // For example, going from tab 0 to tab 2 adds or shows TeachingTabFragment
                        // and hides ObserveTabFragment.
                        val preFragment = if (lastPosition >= 0) tabItems[lastPosition].first else null
                        showFragment(
                            fragment,
                            preFragment,
                        )
                    }
                    lastPosition = position;
                    // Only position 1 (the MagicMirrorTabFragment tab) hides the shadow and shows
                    // the bottom line; every other tab does the reverse.
                    findViewById<View>(R.id.bottomShadow).visibility =
                        if (position == 1) View.INVISIBLE else View.VISIBLE
                    findViewById<View>(R.id.bottomLine).visibility =
                        if (position == 1) View.VISIBLE else View.INVISIBLE
                }
            });
        // The "index" extra picks the starting tab and defaults to 0.
        val pos = intent.getIntExtra("index", 0);
        findViewById<TabLinearLayout>(R.id.tabLayout).setSelectPosition(pos);
        supportFragmentManager.run {
            // tabItems always holds new instances, and Fragment equality is identity. Any fragment
            // the manager already holds, such as one restored after recreation, therefore matches
            // no tab and is removed here.
            val needToRemove =
                (supportFragmentManager.fragments
                    .filterNot { tabItems.any { (fragment) -> fragment == it } })
            needToRemove.forEach {
                beginTransaction().remove(it).commit();
            }
        }
    }

    override fun switchTab(index: Int) {
        // Indexes outside 0..3 are ignored, and runCatching swallows any failure from the lookup
        // or the selection.
        if (index in 0..3) {
            runCatching {
                findViewById<TabLinearLayout>(R.id.tabLayout)?.setSelectPosition(index);
            }
        }
    }

    private fun startActivityByLogin() {
        // Nothing happens when a token exists; otherwise login opens and AccountUtil.clearActivity
        // runs.
        if (AccountManger.token == null) {
            LoginAccountActivity.startLogin(this);
            AccountUtil.clearActivity();
        }

    }

    /**
     * A fragment is added to fragmentContainer on first use and only shown after that.
     * commitAllowingStateLoss lets the switch run even after state is saved, and the change may be
     * lost on restore.
     */
    private fun showFragment(showFragment: Fragment, hideFragment: Fragment?) {
        supportFragmentManager.run {
            if (showFragment.isAdded) {
                beginTransaction()
                    .show(showFragment)
                    .commitAllowingStateLoss()
            } else {
                beginTransaction()
                    .add(R.id.fragmentContainer, showFragment)
                    .commitAllowingStateLoss()
            }
        }

        hideFragment?.run {
            supportFragmentManager.run {
                beginTransaction()
                    .hide(hideFragment)
                    .commitAllowingStateLoss()
            }
        }

    }

    override fun onBackPressed() {
        supportFragmentManager.run {
            // Back-stack entries are popped normally; only with an empty stack does the press
            // count toward exiting.
            if (backStackEntryCount > 0) {
                super.onBackPressed();
            } else {
                click?.nClick();
            }
        }
    }

    private fun closeApp() {
        // The no-argument Handler posts to the current thread's looper, and finish runs 800 ms
        // later.
        Handler().postDelayed({
            finish();
        }, 800)
    }

    /**
     * The detector and its listener must be attached before checkAndShowDialog so the response can
     * configure the dialog.
     */
    private fun checkAndShowDialog() {
        //升级
        AppUpdateFragment.injectIfNeededIn(this)
        val appUpdateFragment = AppUpdateFragment.get(this)
        val teachPhoneAppUpdateDetector = TeachPhoneAppUpdateDetector()
        teachPhoneAppUpdateDetector.addAppUpdateRequestListener(object :
            AppUpdateDetection.OnAppUpdateRequestListener<UpdateResponseItem.Data.Apps?> {
            override fun onAppUpdate(apps: UpdateResponseItem.Data.Apps?, noticeText: String?) {
                apps?.apply {
                    // A type of 2 turns on forced update, and desc becomes the dialog message; a
                    // null apps leaves the fragment unchanged.
                    appUpdateFragment.forceUpdate = 2 == type
                    appUpdateFragment.setUpdateMessage(desc)
                }
            }
        })
        appUpdateFragment.appUpdateDetection = teachPhoneAppUpdateDetector
        appUpdateFragment.checkAndShowDialog();
    }

    override fun onStart() {
        super.onStart()
        checkUserPermission()
    }

    private fun checkUserPermission() {
        val permissionPresenter = PermissionPresenter()
        //权限相关处理
        permissionPresenter.loadPermission(this);
    }
}

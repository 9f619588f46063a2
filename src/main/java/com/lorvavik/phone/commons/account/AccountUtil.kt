/*
 * Helpers around login: opening the login screen by intent action, clearing tagged activities from
 * the stack, and reading a per-user answer-card flag from shared preferences.
 */
package com.lorvavik.phone.commons.account

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Log
import com.lorvavik.phone.commons.Constant
import com.lorvavik.phone.commons.helper.SharedPrefHelper
import com.lorvavik.teacher.phone.widgets.library.activity.ActivityStackManager
import com.orhanobut.logger.Logger

class AccountUtil {

    companion object {
        fun startLogin(context: Context) {
            Logger.d("Login startActivity : isMain-" + (Looper.getMainLooper() == Looper.myLooper()))
            val intent = Intent()
            // The login screen is found by this implicit action, and the Login task extra is the
            // same tag that clearLoginActivity removes.
            intent.action = "oktphone.person.center.login.account"
            intent.putExtra("activity.task", "Login")
            context.startActivity(intent)
            Logger.d("Login startActivity : end}")
        }



        fun clearActivity() {
            for (activityTag in Constant.ActivityTag.noLoginList) {
                Log.d("Login", "Login clear Activity : $activityTag")
                ActivityStackManager.instance.clear(activityTag)
            }

        }

        fun clearLoginActivity() {
            ActivityStackManager.instance.clear("Login")
        }

        fun getUserAnswerCard(context: Context): Boolean {
            var uid: String? = AccountManger.uid
            if (uid != null) {
                // The key carries the uid, so each account has its own flag, for example
                // answerCard42 for uid 42; with no stored account the result is false.
                return SharedPrefHelper.getValue(context, "User", "answerCard$uid", false) as Boolean
            } else {
                return false
            }
        }

    }

}

/*
 * Routes the user after login by flags on the AccountBean: a weak password opens the password
 * page, a missing phone inside the bind interval opens the bind page, and otherwise the main
 * screen opens. The bean is kept in a companion field, so the phone and token helpers read
 * whatever bean handleLoginjumpByRule received last. Each page is launched from AppPageRecord's
 * last activity and is skipped when there is none.
 */
package com.lorvavik.phone.person_center.utils

import android.content.Intent
import android.text.TextUtils
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.account.AccountUtil
import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.commons.utils.AppPageRecord
import com.lorvavik.phone.person_center.bindphone.BindPhoneActivity
import com.lorvavik.phone.person_center.updatepwd.UpdatePwdActivity

class LoginRuleLimitUtil {

    companion object {
        private var accountBean: AccountBean? = null

        // 分发管理
        fun handleLoginjumpByRule(bean: AccountBean) {
            this.accountBean = bean
            // A weak-password flag of 1 takes priority and opens the password page without saving
            // the account, unlike the other two branches.
            if (accountBean?.isWeakPassword ?: 0 == 1) {
                handleWeakPwd()
            } else if (isNeedBindPhone() && isInBindPhoneInterval()) {
                saveAccountInfo()
                handleBindPhone()
            } else {
                // 存储账号信息
                saveAccountInfo()
                handleNormalToMainActivity()
            }
        }

        private fun handleWeakPwd() {
            val lastShowActivity = AppPageRecord.getLastActivity()
            if (lastShowActivity != null) {
                UpdatePwdActivity.launch(lastShowActivity)
            }
        }

        fun handleBindPhone() {
            val lastShowActivity = AppPageRecord.getLastActivity()
            if (lastShowActivity != null) {
                BindPhoneActivity.launch(lastShowActivity)
            }
        }

        fun saveAccountInfo() {
            accountBean?.let {
                AccountManger.setAccountInfo(it)
            }
        }

        fun handleNormalToMainActivity() {
            val lastShowActivity = AppPageRecord.getLastActivity()
            if (lastShowActivity != null) {
                // Opens the main screen through an implicit intent action rather than a class
                // reference.
                val intent = Intent("com.lorvavik.phone.teacher.main")
                intent.putExtra("activity.task", "main")
                lastShowActivity.startActivity(intent)
            }
            // Called even when no activity was available to launch from.
            AccountUtil.clearLoginActivity()
        }

        fun isNeedBindPhone(): Boolean {
            if (accountBean == null) {
                return false
            }
            return TextUtils.isEmpty(accountBean?.phone)
        }

        fun isInBindPhoneInterval(): Boolean {
            return if (accountBean == null) {
                false
            } else {
                accountBean?.isInBindPhoneInterval ?: 0 == 1
            }
        }

        fun updateAccountPhone(phone: String) {
            AccountManger.updatePhone(phone)
        }

        /**
         * Returns an empty string when no bean was stored or the bean has no token.
         */
        fun getTemporaryToken(): String {
            if (accountBean == null) {
                return ""
            }
            return accountBean?.token ?: ""
        }
    }
}

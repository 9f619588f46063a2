/*
 * Keeps login details as a single LoginInfoBean row in OkayCache: getLoginInfo reads the first
 * stored row or returns null, and setAccountInfo creates that row on first use and later updates
 * it in place.
 */
package com.lorvavik.phone.person_center.utils

import com.lorvavik.cache.OkayCache
import com.lorvavik.phone.person_center.beans.LoginInfoBean

class LoginInfoUtil {

    companion object {
        private val operator = OkayCache.op(LoginInfoBean::class.java)


        fun getLoginInfo(): LoginInfoBean? {
            val queryList = operator.queryList(null, null)
            if (queryList.isNullOrEmpty()) {
                return null
            } else {
                return queryList.first()
            }
        }

        /**
         * Only non-empty arguments overwrite fields; for example, with stored accountId a and
         * phone p, setAccountInfo(null, q) keeps a and sets the phone to q.
         */
        fun setAccountInfo(account: String?, phone: String?) {
            val queryList = operator.queryList(null, null)
            if (queryList.isNullOrEmpty()) {
                // With an empty cache a row is added even when both arguments are empty.
                operator.add(LoginInfoBean().apply {
                    if (!account.isNullOrEmpty()) {
                        this.accountId = account
                    }
                    if (!phone.isNullOrEmpty()) {
                        phoneNum = phone
                    }
                })
            } else {
                if (!account.isNullOrEmpty()) {
                    queryList.first().accountId = account
                }

                if (!phone.isNullOrEmpty()) {
                    queryList.first().phoneNum = phone
                }
                operator.update(queryList.first())
            }
        }
        
        
    }

}

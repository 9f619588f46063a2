/*
 * Keeps the signed-in account and an upload token in an OkayCache store and reads them back field
 * by field. Every getter and updater runs a fresh queryList over all rows and works only on the
 * first one, so nothing is held in memory between calls. The save methods delete every existing
 * row by id before adding the new one, which keeps a single current row for each type. Updates on
 * an empty store return without writing.
 */
package com.lorvavik.phone.commons.account

import com.lorvavik.cache.OkayCache
import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.commons.bean.QinIuToken

class AccountManger {

    companion object {

        private val operator = OkayCache.op(AccountBean::class.java)

        private val qiNiuOperator = OkayCache.op(QinIuToken::class.java)

        val token: String?
            get() {
                // If several rows exist, only the first one returned by queryList counts; the
                // getters below follow the same rule.
                val list = operator.queryList(null, null)
                if (list.isNullOrEmpty()) {
                    return null
                }
                return list.first().token
            }

        val uid: String?
            get() {
                val list = operator.queryList(null, null)
                if (list.isNullOrEmpty()) {
                    return null
                }
                return list.first().id
            }

        val roleType: Int?
            get() {
                val list = operator.queryList(null, null)
                if (list.isNullOrEmpty()) {
                    return null
                }
                return list.first().roleType
            }
        val orgId: Int?
            get() {
                val list = operator.queryList(null, null)
                if (list.isNullOrEmpty()) {
                    return null
                }
                return list.first().orgId
            }

        val useInfo: AccountBean?
            get() {
                val list = operator.queryList(null, null)
                if (list.isNullOrEmpty()) {
                    return null
                }
                return list.first()
            }

        /** Kotlin callers also use the getter form. */
        @JvmName("tokenOf") fun getToken() = token
        /**
         * Each property already compiles to a JVM getter such as getUid, so these functions need a
         * different JVM name to avoid a signature clash while keeping the getX call form.
         */
        @JvmName("uidOf") fun getUid() = uid
        @JvmName("roleTypeOf") fun getRoleType() = roleType
        @JvmName("orgIdOf") fun getOrgId() = orgId
        @JvmName("useInfoOf") fun getUseInfo() = useInfo

        fun setAccountInfo(accountBean: AccountBean) {
            // Clearing every row before the add keeps the store to one account; with an empty or
            // null list the add still runs.
            val list = operator.queryList(null, null)
            if (!list.isNullOrEmpty()) {
                list.forEach {
                    operator.delete(it.id)
                }
            }
            operator.add(accountBean)

        }

        fun clearAccountInfo() {
            // Removes every stored account, after which token, uid and the other getters return
            // null.
            val list = operator.queryList(null, null)
            if (!list.isNullOrEmpty()) {
                list.forEach {
                    operator.delete(it.id)
                }
            }
        }


        fun updateToken(token: String) {
            val list = operator.queryList(null, null)
            if (list.isNullOrEmpty()) {
                return
            }
            val info = list.first()
            info.token = token
            operator.update(info)
        }


        fun updateUserInfo(accountBean: AccountBean) {
            val list = operator.queryList(null, null)
            if (list.isNullOrEmpty()) {
                return
            }
            val info = list.first()
            // The passed bean takes on the stored uId and token rather than its own, and its other
            // fields replace the stored ones.
            accountBean.apply {
                uId = info.uId
                token = info.token
            }
            operator.update(accountBean)
        }

        fun saveQiNiuToken(qinIuToken: QinIuToken) {
            val list = qiNiuOperator.queryList(null, null)
            if (!list.isNullOrEmpty()) {
                list.forEach {
                    qiNiuOperator.delete(it.id)
                }
            }
            qiNiuOperator.add(qinIuToken)

        }

        fun getQiNiuToken(): String? {
            val list = qiNiuOperator.queryList(null, null)
            if (list.isNullOrEmpty()) {
                return null
            }
            // A stored token whose isFailure() is true reads as null, the same as having no token.
            if (list.first().isFailure()) {
                return null
            }
            return list.first().token
        }

        fun updatePhone(phone: String) {
            val list = operator.queryList(null, null)
            if (list.isNullOrEmpty()) {
                return
            }
            val info = list.first()
            info.phone = phone
            operator.update(info)
        }

    }

}

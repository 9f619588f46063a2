package com.lorvavik.phone.person_center.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Encrypts a password with the server's RSA public key (base64 X.509, from api/t_app/user/encrypt_key):
 * RSA/ECB/PKCS1Padding, base64 result.
 */
object PasswordUtils {

    @JvmStatic
    fun encPwd(pwd: String?, key: String?): String {
        val publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(key ?: "", Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return Base64.encodeToString(cipher.doFinal((pwd ?: "").toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}

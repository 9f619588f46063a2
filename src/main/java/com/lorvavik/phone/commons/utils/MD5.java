/*
 * Hashes text with MD5 and returns the digest as 32 lowercase hex characters; null or empty input,
 * or any failure, yields an empty string.
 */
package com.lorvavik.phone.commons.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

public class MD5 {
    public static String get(String txt) {
        if (TextUtils.isEmpty(txt)) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(txt.getBytes());

            StringBuilder md5Value = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(0xff & b);
                // Masking with 0xff keeps bytes unsigned; single digits get a leading zero, e.g.
                // 0x0a gives "0a".
                if (hex.length() == 1) {
                    md5Value.append('0').append(hex);
                } else {
                    md5Value.append(hex);
                }
            }
            return md5Value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

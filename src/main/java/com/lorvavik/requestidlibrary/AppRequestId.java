/*
 * Builds a request id by putting the given id in front of a ten-digit string derived from the hash
 * of a fresh random UUID.
 */
package com.lorvavik.requestidlibrary;

import java.util.UUID;

public class AppRequestId {
    public static String genRequestId(String id) {
        return uuidHashCode(id);
    }

    private static String uuidHashCode(String id) {
        UUID uuid = UUID.randomUUID();
        int hashCode = uuid.hashCode();
        //去掉符号位
        hashCode = hashCode & Integer.MAX_VALUE;
        StringBuilder sb = new StringBuilder(new Integer(hashCode).toString());
        //转换为10位
        int len = sb.length();
        if (len != 10) {
            if (len < 10) {
                for (int i = 0; i < 10 - len; i++) {
                    sb.append("0");
                }
            } else if (len > 10) {
                sb.substring(0, 10);
            }
        }
        sb.insert(0, id);
        return sb.toString();
    }
}

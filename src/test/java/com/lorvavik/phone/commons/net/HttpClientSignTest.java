/*
 * Checks that HttpClient.doSign, given params holding one JSON data entry, adds three values: a
 * millisecond timestamp t taken during the call, a nonce ending in t, and a sign. The test
 * recomputes the sign itself as the lowercase hex MD5 of a salt followed by the key-sorted pairs.
 */
package com.lorvavik.phone.commons.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** doSign as re_submit uses it: t, nonce, then the MD5 of the salted, key-sorted pairs. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientSignTest {

    @Test
    public void doSignSignsReSubmitsParameters() throws Exception {
        HttpParams params = new HttpParams();
        params.put("data", new JSONObject().put("userName", "王老师").put("phone", "13800000000").toString());
        long before = System.currentTimeMillis();

        HttpClient.INSTANCE.doSign(params);

        long t = params.getLong("t");
        // before and the current time bracket the call, so t must come from the clock while doSign
        // ran.
        assertTrue(t >= before && t <= System.currentTimeMillis());
        String nonce = params.getString("nonce");
        // The nonce must be a fixed two-digit prefix, then ten digits, then t itself.
        assertTrue(nonce, nonce.matches("07\\d{10}" + t));
        // The keys data, nonce and t are joined in alphabetical order with = and &, directly after
        // the salt.
        String source = "SIGN_SALT_PLACEHOLDER_data=" + params.getString("data") + "&nonce=" + nonce + "&t=" + t;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(source.getBytes());
        // %032x pads to 32 hex digits, since BigInteger drops leading zero bytes of the digest.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), params.getString("sign"));
    }
}

/*
 * Maps a throwable to an ApiException by its class, tested in a fixed order, pairing one of the
 * codes below with a text to display; the first matching branch wins and anything unmatched
 * becomes UNKNOWN.
 */
package com.lorvavik.phone.commons.net.exception;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Turns any failure of a request into an ApiException. 1002-1004 are the network failures the
 * screens answer with their "network" message.
 */
public class ExceptionHandle {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int TIMEOUT_ERROR = 1004;
    public static final int SSL_ERROR = 1005;

    public static ApiException handleException(Throwable e) {
        ApiException ex;
        // Timeouts, connect and unknown-host failures and SSL errors are all IOExceptions, so they
        // must be tested before the general IOException branch below or every one of them would
        // become HTTP_ERROR.
        if (e instanceof SocketTimeoutException) {
            ex = new ApiException(e, TIMEOUT_ERROR);
            ex.setDisplayMessage("网络连接超时");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            ex = new ApiException(e, NETWORK_ERROR);
            ex.setDisplayMessage("网络连接失败");
        } else if (e instanceof SSLException) {
            ex = new ApiException(e, SSL_ERROR);
            ex.setDisplayMessage("证书验证失败");
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof IllegalStateException) {
            ex = new ApiException(e, PARSE_ERROR);
            ex.setDisplayMessage("解析错误");
        } else if (e instanceof IOException) {
            ex = new ApiException(e, HTTP_ERROR);
            ex.setDisplayMessage("网络错误");
        } else {
            ex = new ApiException(e, UNKNOWN);
            ex.setDisplayMessage("未知错误");
        }
        return ex;
    }
}

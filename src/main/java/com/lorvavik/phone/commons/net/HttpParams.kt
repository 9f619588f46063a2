package com.lorvavik.phone.commons.net

import org.json.JSONObject

/**
 * The JSON body of an HttpClient.post request (doSign signs it in place).
 */
class HttpParams : JSONObject()

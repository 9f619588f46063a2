/*
 * Wraps three registration calls to the app server: looking up a school by id, fetching the
 * subject list for a school and stage, and submitting a teacher's details. Each method wraps its
 * fields in a "data" JSON object inside HttpParams, adds the account token header, and enqueues
 * the request on HttpClient.client. The body is read on the OkHttp callback thread; parsing and
 * every callback then run in a block posted to HttpClient.handler. A nonzero result code goes to
 * failed with the server's code and message, and transport, HTTP or parse errors go to
 * failed(null, null).
 */
package com.lorvavik.phone.person_center.register

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.HttpParams
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import com.lorvavik.phone.commons.net.urls.OKUrls
import com.lorvavik.phone.person_center.register.bean.SchoolSearchResp
import com.lorvavik.phone.person_center.register.bean.SubjectListResp
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class RegisterModel {

    /**
     * Attached to searchSchool and getSubjects requests and passed to HttpClient.cancel by
     * cancel(); the hash code makes the tag specific to this instance.
     */
    private val httpTag = "register_${this.hashCode()}"
    /**
     * Keyed by the cacheKey built in getSubjects; only non-empty lists are stored and nothing
     * removes them, so entries last as long as this model.
     */
    private val subjectCache = hashMapOf<String, List<SubjectListResp.Subject>>()

    /**
     * Calls success only when the code is zero and data, schoolId and schoolName are all non-null;
     * a zero code with null data or either field missing calls empty instead.
     */
    fun searchSchool(schoolId: Long, success: (SchoolSearchResp.Data) -> Unit, empty: () -> Unit, failed: (errCode: Int?, errMsg: String?) -> Unit) {
        val url = OKUrls.app_domain + "api/t_app/register/get_school_info"
        val data = HttpParams()
        val dataJsonObj = JSONObject()
        dataJsonObj.put("schoolId", schoolId)
        data.put("data", dataJsonObj)
        HttpClient.client.newCall(Request.Builder().url(url).post(data.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())).tag(httpTag)
                .addHeader("token", AccountManger.getToken() ?: "")
                .build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                HttpClient.handler.post { failed(null, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here rather than in the posted block because string() does
                // blocking I/O; an IOException while reading reuses onFailure, so callers get the
                // same failed(null, null).
                val responseStr = try {
                    response.body?.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                HttpClient.handler.post {
                    try {
                        // A non-2xx status is turned into an exception so it lands in the catch
                        // below instead of being parsed.
                        if (!response.isSuccessful)
                            throw IllegalStateException("server error")

                        // Gson returns null for a null or empty body, which the elvis converts
                        // into a failure.
                        val result = HttpClient.gson.fromJson(responseStr, SchoolSearchResp::class.java)
                            ?: throw IllegalStateException("Check failed.")

                        if (result.code != 0) {
                            failed(result.code, result.message)
                        } else {
                            result.data?.let {
                                val schoolId = it.schoolId
                                val schoolName = it.schoolName
                                if (schoolId == null || schoolName == null) {
                                    empty()
                                } else {
                                    success(it)
                                }
                            } ?: empty()
                        }
                    } catch (e: Throwable) {
                        // Throwable is caught, so an exception thrown by success or empty
                        // themselves also ends in failed(null, null), after that callback has
                        // already run.
                        e.printStackTrace()
                        failed(null, null)
                    }
                }
            }
        })
    }

    fun getSubjects(orgType: Long, schoolId: Long, stageId: Long, success: (subjectList: List<SubjectListResp.Subject>?) -> Unit, failed: (errCode: Int?, errMsg: String?) -> Unit) {
        // Subject lists are cached per org type, school and stage
        val cacheKey = "${orgType}_${schoolId}_${stageId}"
        val cache = subjectCache[cacheKey]
        // On a hit, success runs synchronously on the caller's thread, not via HttpClient.handler,
        // and no request is made.
        if (!cache.isNullOrEmpty()) {
            success(cache)
            return
        }

        val url = OKUrls.app_domain + "api/t_app/register/get_subject_list"
        val data = HttpParams()
        val dataJsonObj = JSONObject()
        dataJsonObj.put("orgType", orgType)
        dataJsonObj.put("schoolId", schoolId)
        dataJsonObj.put("stageId", stageId)
        data.put("data", dataJsonObj)
        HttpClient.client.newCall(Request.Builder().url(url).post(data.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())).tag(httpTag)
                .addHeader("token", AccountManger.getToken() ?: "")
                .build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                HttpClient.handler.post { failed(null, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val responseStr = try {
                    response.body?.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                HttpClient.handler.post {
                    try {
                        if (!response.isSuccessful)
                            throw IllegalStateException("server error")

                        val result = HttpClient.gson.fromJson(responseStr, SubjectListResp::class.java)
                            ?: throw IllegalStateException("Check failed.")

                        if (result.code != 0) {
                            failed(result.code, result.message)
                        } else {
                            val subjectList = result.data?.subjectList
                            // A null or empty list is not cached, so the next call with the same
                            // key asks the server again; success still receives that null or empty
                            // list.
                            if (!subjectList.isNullOrEmpty()) {
                                subjectCache[cacheKey] = subjectList
                            }
                            success(subjectList)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        failed(null, null)
                    }
                }
            }
        })
    }

    @Throws(JSONException::class)
    fun commitTeacherInfo(phone: String, isMan: Boolean, name: String, school: SchoolSearchResp.Data, stage: SchoolSearchResp.Stage, subject: SubjectListResp.Subject, success: () -> Unit, failed: (errCode: Int?, errMsg: String?) -> Unit) {
        val url = OKUrls.app_domain + "api/t_app/register/submit"
        val data = HttpParams()

        // The puts below run before the request is built, so a JSONException from them propagates
        // to the caller instead of reaching failed.
        val dataJsonObj = JSONObject()
        dataJsonObj.put("orgType", school.orgType)
        dataJsonObj.put("phone", phone)
        dataJsonObj.put("schoolId", school.schoolId)
        dataJsonObj.put("schoolName", school.schoolName)
        // Gender is sent as 1 when isMan is true and 2 otherwise.
        dataJsonObj.put("sex", if (isMan) 1 else 2)
        dataJsonObj.put("stageId", stage.stageId)
        dataJsonObj.put("stageName", stage.stageName)
        dataJsonObj.put("subjectId", subject.subjectId)
        dataJsonObj.put("subjectName", subject.subjectName)
        dataJsonObj.put("userName", name)
        data.put("data", dataJsonObj)
        // This request carries a null tag, not httpTag, so cancel() does not pass it to
        // HttpClient.cancel.
        HttpClient.client.newCall(Request.Builder().url(url).post(data.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())).tag(null)
                .addHeader("token", AccountManger.getToken() ?: "")
                .build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                HttpClient.handler.post { failed(null, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val responseStr = try {
                    response.body?.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                HttpClient.handler.post {
                    try {
                        if (!response.isSuccessful)
                            throw IllegalStateException("server error")

                        val result = HttpClient.gson.fromJson(responseStr, BaseResponseResult::class.java)
                            ?: throw IllegalStateException("Check failed.")

                        if (result.code != 0) {
                            failed(result.code, result.message)
                        } else {
                            // Only the result code is checked; nothing else from the parsed
                            // response reaches the caller.
                            success()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        failed(null, null)
                    }
                }
            }
        })
    }

    /**
     * Covers the requests tagged by searchSchool and getSubjects; the subject cache is left as it
     * is.
     */
    fun cancel() {
        HttpClient.cancel(httpTag)
    }
}

/*
 * Describes one task resource and its student and submission counts.
 */
package com.lorvavik.prepare.task.bean

import com.google.gson.annotations.SerializedName

class ResBean {
    var resType = -1
    var resId = 0
    var publishId = 0
    var fileType: String? = null
    var resName: String? = null

    /**
     * Gson accepts either "isAnswerCard" or "answerCard" as the JSON key for this flag.
     */
    @SerializedName(
        value = "isAnswerCard",
        alternate = ["answerCard"]
    )
    var isAnswerCard = false
    var studentCount = 0
    var submitCount = 0
}

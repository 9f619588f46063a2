/*
 * Wraps a nullable list of cards, each with a student's name, id, answer strings and two status
 * fields.
 */
package com.lorvavik.phone.person_center.submitreport.bean

import java.util.ArrayList

class CommitCardInfo {
    var list:ArrayList<CardInfo>?=null

    class CardInfo{
        var name: String? = null
        var studentId: String? = null
        var answer: ArrayList<String>? = null
        var notifyFlag: Int = 0
        var newVerify: Boolean = false
    }
}

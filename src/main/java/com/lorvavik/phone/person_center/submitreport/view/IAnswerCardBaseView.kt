/*
 * Callbacks through which an answer-card detail request reports its AnswerCardInfo or error text.
 */
package com.lorvavik.phone.person_center.submitreport.view

import com.lorvavik.phone.person_center.submitreport.bean.AnswerCardInfo

interface IAnswerCardBaseView {
    fun getAnswerCardDetailSuccess(info: AnswerCardInfo)

    fun getAnswerCardDetailFail(errorMsg: String)
}

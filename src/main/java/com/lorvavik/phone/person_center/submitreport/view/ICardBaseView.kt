/*
 * Callbacks through which CommitCardPresenter delivers its CommitCardInfo or a displayable error
 * message.
 */
package com.lorvavik.phone.person_center.submitreport.view

import com.lorvavik.phone.person_center.submitreport.bean.CommitCardInfo

interface ICardBaseView {
    fun getCommitSuccess(reportInfo: CommitCardInfo)

    fun getCommitFail(errorMsg: String)
}

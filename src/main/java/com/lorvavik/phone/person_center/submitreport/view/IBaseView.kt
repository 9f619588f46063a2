/*
 * Callbacks through which PublishDetailPresenter reports a loaded ReportInfo or an error message.
 */
package com.lorvavik.phone.person_center.submitreport.view

import com.lorvavik.phone.person_center.submitreport.bean.ReportInfo

interface IBaseView {
    fun getPublishDetailSuccess(reportInfo: ReportInfo)

    fun getPublishDetailFail(errorMsg: String)
}

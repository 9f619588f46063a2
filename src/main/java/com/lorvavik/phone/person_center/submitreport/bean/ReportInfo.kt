/*
 * Splits students, each a name and id, into unfinished and completed lists, plus a newVerifyCount.
 */
package com.lorvavik.phone.person_center.submitreport.bean

class ReportInfo {
    var unfinishedStudent: List<StudentInfo>? = null
    var completedStudent: List<StudentInfo>? = null
    var newVerifyCount: Int? = null

    class StudentInfo {
        var name: String? = null
        var id: String? = null
    }
}

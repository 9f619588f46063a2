/*
 * Serializable holder for a class's code, id, name, grade and student count, plus a selectedState
 * flag that toString leaves out.
 */
package com.lorvavik.prepare.beans

import java.io.Serializable

class ClassInfo : Serializable {
    var classCode: String? = null
    var classId = 0
    var className: String? = null
    var gradeId = 0
    var gradeName: String? = null
    var selectedState = false
    var studentSize = 0
    override fun toString(): String {
        return "ClassInfo(classCode=$classCode, classId=$classId, className=$className, gradeId=$gradeId, gradeName=$gradeName, studentSize=$studentSize)"
    }
}

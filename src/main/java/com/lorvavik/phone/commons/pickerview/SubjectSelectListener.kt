/*
 * Callback that receives the index of the subject chosen in the picker.
 */
package com.lorvavik.phone.commons.pickerview

interface SubjectSelectListener {
    fun selectOk(index: Int)
}

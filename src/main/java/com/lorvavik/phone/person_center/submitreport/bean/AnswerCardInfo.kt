/*
 * Holds the page count that the answer card detail request deserializes.
 */
package com.lorvavik.phone.person_center.submitreport.bean

class AnswerCardInfo {
    var pageCount: Int? = null
}

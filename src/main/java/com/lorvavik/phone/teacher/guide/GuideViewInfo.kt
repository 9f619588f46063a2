/*
 * Holds one guide page's image resource ids and text strings.
 */
package com.lorvavik.phone.teacher.guide

class GuideViewInfo {
    var url= 0
    var tabUrl = 0
    var tilte: String?=null
    var subtite: String?=null
    var content: String?=null
}

/*
 * Holds the permission flags returned by the server; answerCard defaults to false.
 */
package com.lorvavik.phone.person_center.permission

class PermissionBean {
    /**
     * 是否有班级查作答卡
     */
    var answerCard = false
}

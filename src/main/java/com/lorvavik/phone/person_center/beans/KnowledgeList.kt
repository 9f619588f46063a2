/*
 * A page of Knowledge entries held in a mutable ArrayList, together with pageNum and pageCount
 * values.
 */
package com.lorvavik.phone.person_center.beans

import java.util.ArrayList

data class KnowledgeList(
    val list: ArrayList<Knowledge>,
    val pageCount: Int,
    val pageNum: Int
)

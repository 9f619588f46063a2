/*
 * One knowledge item with a numeric id and a name, with accuracy and analysis held as strings.
 */
package com.lorvavik.phone.person_center.beans

data class Knowledge(
    val kid: Int,
    val accuracy: String,
    val analysis: String,
    val kname: String
)

/*
 * Pairs an optional UStudentBean with the string u_select_student given to OKFlutterPageExtra.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.prepare.magicmirror.bean.UStudentBean

class FlutterUSelectStudentPageExtra(val data: UStudentBean?) :
    OKFlutterPageExtra("u_select_student") {
}

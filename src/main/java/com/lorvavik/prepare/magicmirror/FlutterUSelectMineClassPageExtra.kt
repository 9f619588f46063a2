/*
 * Carries an optional class bean to FlutterUSelectMineClassActivity, whose getDictParm reads it
 * back.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.prepare.magicmirror.bean.UMineClassBean

class FlutterUSelectMineClassPageExtra(val data: UMineClassBean?) :
    OKFlutterPageExtra("u_select_mine_class") {
}

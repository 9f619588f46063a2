/*
 * Carries an optional group bean to FlutterUSelectMineGroupActivity, whose getDictParm reads it
 * back.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.prepare.magicmirror.bean.UMineGoupBean

class FlutterUSelectMineGroupPageExtra(val data: UMineGoupBean?) :
    OKFlutterPageExtra("u_select_mine_group") {
}

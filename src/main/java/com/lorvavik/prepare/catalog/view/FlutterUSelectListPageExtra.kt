/*
 * Page extra built with "u_select_list" that carries the nullable UItem chosen earlier into the
 * Flutter page.
 */
package com.lorvavik.prepare.catalog.view

import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.prepare.catalog.beans.UItem

class FlutterUSelectListPageExtra(val data: UItem?) : OKFlutterPageExtra(
    "u_select_list")

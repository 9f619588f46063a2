/*
 * Page extra built with "k_select_list" that carries the nullable last selected catalog record
 * into the Flutter page.
 */
package com.lorvavik.prepare.catalog.view

import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.prepare.beans.LastSelectedCatalogBean

class FlutterKSelectListPageExtra(val data: LastSelectedCatalogBean?) : OKFlutterPageExtra(
    "k_select_list")

/*
 * Opens the screens of the release flow by starting Intents and passing the selected resources,
 * class lists or last catalog selection as extras. The attribute screen is started without
 * expecting a result. The grade and catalog screens are started for a result, so the calling
 * Activity receives their answer in onActivityResult.
 */
package com.lorvavik.prepare.release

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.beans.ClassInfo
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.catalog.view.CatalogActivity

object ActivityRouter {

    fun toReleaseAttribute(context: Context, items: List<Resource>? = null) {
        val intent = Intent("oktphone.prepare.release.release.attribute")
        items?.let{
            // The cast needs the caller's list to be an ArrayList at runtime; a list of any other
            // class throws ClassCastException here.
            intent.putParcelableArrayListExtra("items",items as ArrayList<out Parcelable>)
        }
        context.startActivity(intent)
    }

    fun toGrade(context: Activity,requestCode:Int,classInfos: ArrayList<ClassInfo>,isRemote:Boolean) {
        val intent = Intent("oktphone.prepare.release.grade")
        intent.putExtra("classInfos",classInfos)
        intent.putExtra("isRemote",isRemote)
        // The "activity.task" extra tags the started screen with a task name, here "release".
        intent.putExtra("activity.task", "release")
        context.startActivityForResult(intent,requestCode)
    }

    //跳转到目录选择
    fun toCatalogActivity(context: Activity, las: LastSelectedCatalogBean?) {
        val catalogIntent = Intent(context, CatalogActivity::class.java)
        catalogIntent.putExtra(CatalogActivity.CATALOG, las)
        catalogIntent.putExtra("activity.task", "knowledge")
        // The request code is fixed at 500, so the caller's onActivityResult must match on 500 to
        // read the chosen catalog.
        context.startActivityForResult(catalogIntent,500)
    }

}

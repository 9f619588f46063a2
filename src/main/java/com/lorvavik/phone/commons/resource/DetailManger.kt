/*
 * Keeps one process-wide IDetailViewStyle in a companion object, so a detail screen can get its
 * title, content and playback handling from whatever registered it. Registering replaces any
 * earlier style. The clear that takes an argument removes the style only if it is still the
 * current one, so a late teardown does not drop a newer registration.
 */
package com.lorvavik.phone.commons.resource

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.lorvavik.phone.commons.resource.beans.Resource

class DetailManger {
    companion object {
        private var detailStyle: IDetailViewStyle? = null
        fun setDetailTitle(value: IDetailViewStyle) {
            detailStyle = value
        }

        fun clearDetailTitle() {
            detailStyle = null
        }

        fun clearDetailTitle(detailStyle: IDetailViewStyle) {
            // The comparison uses equals, so an instance equal to the current style also clears
            // it.
            if (detailStyle == DetailManger.detailStyle) {
                clearDetailTitle()
            }
        }

        fun getDetailStyle(): IDetailViewStyle? = detailStyle
    }

    interface IDetailViewStyle {
        fun getTitleView(activity: Activity, parent: ViewGroup): View       //标题view
        fun setTitleClick(liftClickListener: (View) -> Unit,
                          titleClickListener: (View) -> Unit,
                          rightClickListener: (View) -> Unit)        //点击处理
        fun addDetailContentOperation(activity: Activity, parent: ViewGroup)        //添加内容部分
        /**
         * This method and onKeyDown have empty default bodies, so implementers may leave them out.
         */
        fun setIsFavorite(resId: String?, isFavorite: Boolean, resType: Int?) {}//设置收藏
        fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?) {}//点击处理
        fun setNavigationTitle(title: String)//设置标题
        fun setDetail(id: String, resource: Resource)   //设置内容
        fun onDestroy()//销毁
        fun onStart() //开始播放
        fun onStop() //停止播放
    }

}

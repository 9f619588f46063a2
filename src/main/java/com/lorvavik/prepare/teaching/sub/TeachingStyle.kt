/*
 * Builds the title bar for a teaching detail screen. getTitleView inflates the title layout and
 * wires the navigation button to run the stored liftClickListener and then finish the activity. It
 * also applies a title if one was already stored. setTeachNavigationTitle stores the title and
 * pushes it to the bar only once the bar exists, so the two calls work in either order.
 */
package com.lorvavik.prepare.teaching.sub

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R

class TeachingStyle : DetailManger.IDetailViewStyle {
    private var submitLayout: FrameLayout? = null
    private var resId: String? = null
    private var resource: Resource? = null
    /**
     * The no-op defaults let the navigation click work even if setTitleClick is never called.
     */
    private var liftClickListener: (View) -> Unit = {}
    private var titleClickListener: (View) -> Unit = {}
    private var rightClickListener: (View) -> Unit = {}
    internal lateinit var titleBar:TitleBar
    internal lateinit var titleName:String

    // The title may be set before or after the title view is inflated
    private fun checkTitleBarInit(): Boolean = ::titleBar.isInitialized
    private fun checkTitleInit(): Boolean = ::titleName.isInitialized

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun getTitleView(activity: Activity, parent: ViewGroup): View {
       // Because attachToRoot is true, inflate returns the parent, so the lookup below searches
       // the whole parent and the parent is what gets returned.
       val view =  activity.layoutInflater.inflate(R.layout.layout_teaching_title,parent,true)
        titleBar = view.findViewById(R.id.titleBar)
        titleBar.setNavigationClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The callback runs before finish, so it still sees a live activity.
                liftClickListener(view)
                activity.finish()
            }
        })
        if (checkTitleInit()){
            titleBar.setNavigationTitle(titleName)
        }
        return view
    }

    fun setTeachNavigationTitle(title:String){
        titleName = title
        if (checkTitleBarInit()){
            titleBar.setNavigationTitle(title)
        }
    }

    /**
     * The interface setter does nothing, so a title only reaches the bar through
     * setTeachNavigationTitle.
     */
    override fun setNavigationTitle(title: String) {
    }

    override fun addDetailContentOperation(activity: Activity, parent: ViewGroup) {
    }

    override fun setDetail(id: String, data: Resource) {
        resId = id
        // Both the id and the resource are kept in this style's own fields.
        this.resId = id
        this.resource = data
    }

    override fun onDestroy() {
        submitLayout = null
    }

    override fun setTitleClick(
        liftClickListener: (View) -> Unit,
        titleClickListener: (View) -> Unit,
        rightClickListener: (View) -> Unit
    ) {
        this.liftClickListener = liftClickListener
        this.titleClickListener = titleClickListener
        this.rightClickListener = rightClickListener
    }
}

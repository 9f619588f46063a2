/*
 * Adjusts the title bar's default layout by hiding the navigation text when a navigation layout is
 * added and inflating a center layout into the container. Both title setters write into a view in
 * that center layout.
 */
package com.lorvavik.phone.commons.widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvavik.okaytitlebar.NavigationLayout
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.okaytitlebar.layout.DefaultLayoutManager
import com.lorvavik.phone.commons.R

class IOSLayoutManager(target: ViewGroup) : DefaultLayoutManager(target) {

    override fun onNavigationAdded(navigationLayout: NavigationLayout) {
        super.onNavigationAdded(navigationLayout)
        navigationLayout.findViewById<View>(R.id.navigationText).visibility = View.GONE
    }

    override fun onContainerCreated(container: TitleBar) {
        super.onContainerCreated(container)
        LayoutInflater.from(container.context)
            .inflate(R.layout.titlebar_center_layout, container)
    }

    /**
     * The title is set only when the view with the center id exists and is a TextView; otherwise
     * the call does nothing and the superclass setter is not invoked.
     */
    override fun setNavigationTitle(res: Int) {
        val findViewById = findViewById<View>(R.id.titleBarCenterContainer)
        if (findViewById != null && findViewById is TextView) {
            findViewById.setText(res)
        }
    }

    override fun setNavigationTitle(title: CharSequence?) {
        val findViewById = findViewById<View>(R.id.titleBarCenterContainer)
        if (findViewById != null && findViewById is TextView) {
            findViewById.setText(title)
        }
    }

}

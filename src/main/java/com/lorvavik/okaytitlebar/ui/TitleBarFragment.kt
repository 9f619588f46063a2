/*
 * Fragment base that inflates a root holding a TitleBar, asks the subclass for its content through
 * the abstract four-argument onCreateView, and adds that content below the bar. After the content
 * is attached, the @Title annotation is applied and the bar is brought to the front. The accessor
 * methods forward to titleBar and are valid only after onCreateView has run.
 */
package com.lorvavik.okaytitlebar.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.lorvavik.okaytitlebar.NavigationLayout
import com.lorvavik.okaytitlebar.R
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.okaytitlebar.listener.OnMenuItemClickListener

/**
 * 在Fragment中使用TitleBar
 * 子类实现此类的 onCreateView 函数
 */
abstract class TitleBarFragment: Fragment() {

    private lateinit var titleBar: TitleBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        //加载titleBar的布局
        val contentView: ViewGroup = inflater.inflate(R.layout.title_fragment_layout, container, false) as ViewGroup
        this.titleBar = contentView.findViewById(R.id.titleBar)
        //加载内容区域
        val context: Context = container?.context ?: contentView.context
        // The title bar root is passed as the container. If the returned view already has a
        // parent, addView below throws.
        val contentLayout: View = this.onCreateView(context, inflater, contentView, savedInstanceState)

        // Makes the content fill the space under the bar; the BELOW rule is honoured only by a
        // RelativeLayout parent.
        val lp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        lp.addRule(RelativeLayout.BELOW, R.id.titleBar)

        contentView.addView(contentLayout, lp)
        initTitleBarFromAnnotation(this.titleBar)
        // Moves the bar to the end of the child order so it draws over any content that overlaps
        // it.
        this.titleBar.bringToFront()
        return contentView
    }

    /**
     * Same rules as in the activity: -1 skips a field, and title and image need a navigation
     * layout.
     */
    private fun initTitleBarFromAnnotation(titleBar: TitleBar) {
        val title: Title? = this.javaClass.getAnnotation(Title::class.java)
        if(title != null) {
            val navigationLayout: NavigationLayout? = titleBar.getNavigationLayout()
            if(-1 != title.value && navigationLayout != null) {
                navigationLayout.setNavigationTitle(title.value)
            }
            if(-1 != title.image && navigationLayout != null) {
                navigationLayout.setNavigationImage(title.image)
            }
            if(-1 != title.background) {
                titleBar.setTitleBarBackgroundResource(title.background)
            }
        }
    }

    /**
     * 获取TitleBar
     */
    fun getTitleBar(): TitleBar {
        return this.titleBar
    }

    /**
     * 添加菜单item
     */
    fun addMenuItem(view: View) {
        this.titleBar.addMenuItem(view)
    }

    /**
     * 设置导航文本
     */
    fun setNavigationText(res: Int) {
        this.titleBar.getNavigationLayout()?.setNavigationTitle(res)
    }

    /**
     * 设置导航文本
     */
    fun setNavigationText(text: String) {
        this.titleBar.getNavigationLayout()?.setNavigationTitle(text)
    }

    /**
     * 设置导航返回点击事件监听器
     */
    fun setOnNavigationClickListener(listener: View.OnClickListener) {
        this.titleBar.setOnNavigationBackListener(listener);
    }

    /**
     * 设置菜单项点击事件监听器
     */
    fun setOnMenuItemClickListener(listener: OnMenuItemClickListener) {
        this.titleBar.setOnMenuItemClickListener(listener)
    }

    /**
     * Supplies the content view; container here is the title bar root, not the host container.
     */
    abstract fun onCreateView(context: Context, inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
}

/*
 * Wraps a subclass's content layout in a frame that puts a TitleBar above it. setContentView(Int)
 * inflates the frame, swaps the frame's ViewStub layout for the given resource, inflates it,
 * applies any @Title annotation on the concrete class, and then installs the frame as the content
 * view. The other public methods forward to the stored titleBar, so they may only be called after
 * setContentView(Int).
 */
package com.lorvavik.okaytitlebar.ui

import android.content.Context
import android.content.res.TypedArray
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewStub
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.okaytitlebar.NavigationLayout
import com.lorvavik.okaytitlebar.R
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.okaytitlebar.listener.OnMenuItemClickListener

/**
 * 在Activity中使用TitleBar
 * 子类通过 setContentView(Int) 设置内容布局，TitleBar 会自动加在内容上方
 */
open class TitleBarActivity: AppCompatActivity() {

    /**
     * Assigned only in setContentView(Int); reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var titleBar: TitleBar;

    /**
     * 设置内容布局，并在其上方加上TitleBar
     */
    override fun setContentView(res: Int) {
        //加载titleBar的布局
        var contentView: View = View.inflate(this, R.layout.title_activity_layout, null)
        // layoutResource has to be assigned before viewStub.inflate(); inflating replaces the stub
        // in the hierarchy with the content layout.
        var viewStub: ViewStub = contentView.findViewById(R.id.contentLayout)
        //把ViewStub的布局换成要加载的内容区域的布局
        viewStub.layoutResource = res
        titleBar = contentView.findViewById(R.id.titleBar)
        //加载内容区域
        viewStub.inflate()
        initTitleBarFromAnnotation(titleBar)
        // Calls the View overload of setContentView, not this Int override, so there is no
        // recursion.
        setContentView(contentView)
    }

    /**
     * 获取具有TitleBar样式的上下文
     */
    private fun getWrapperContext(context: Context): Context {
        var typedArray: TypedArray = context.obtainStyledAttributes(null, intArrayOf(R.attr.titleBar))
        var themeResId: Int = typedArray.getResourceId(0, 0)
        typedArray.recycle()
        if(themeResId != 0)
            return ContextThemeWrapper(context, themeResId)
        return context
    }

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
        return this@TitleBarActivity.titleBar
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
        // Does nothing when the title bar has no navigation layout; the same holds for the String
        // overload.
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
}

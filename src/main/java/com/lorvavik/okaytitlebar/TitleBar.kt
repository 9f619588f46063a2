/*
 * A title bar ViewGroup with three child slots: navigation, an optional center view and a menu.
 * The slot of each child comes from its layoutType and a fixed id. Construction reads styled
 * attributes through a themed context, builds a LayoutManager subclass by reflection from a
 * class-name attribute, and then adds a NavigationLayout. After XML inflation, typed children get
 * their slot ids and untyped children are gathered into a generated MenuLayout. Measuring sizes
 * the menu first and fits navigation and center into the remaining width, while positioning is
 * left entirely to the layout manager.
 */
package com.lorvavik.okaytitlebar

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.lorvavik.okaytitlebar.listener.OnMenuItemClickListener

@Suppress("unused")
class TitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.titleBarItem,
    defStyleRes: Int = R.style.TitleBarItem
) : ViewGroup(context, attrs, defStyle) {

    /**
     * Kept here so that a MenuLayout created later in onFinishInflate can receive the selector set
     * during construction.
     */
    private var menuItemSelector: Drawable? = null

    private var underLineDrawable: Drawable? = null
    private var underLineSize = 0
    private var layoutManager: LayoutManager? = null

    /**
     * Looks up the titleBar theme attribute on each access. A non-zero resource id wraps the
     * context in that theme; otherwise the plain context is returned.
     */
    private val wrapperContext: Context
        get() {
            val ta = context.obtainStyledAttributes(null, intArrayOf(R.attr.titleBar))
            val themeResId = ta.getResourceId(0, 0)
            ta.recycle()
            return if (themeResId != 0) ContextThemeWrapper(context, themeResId) else context
        }

    /**
     * Creates the navigation slot with a NAVIGATION layout type, notifies the manager, then
     * applies the title and image attributes through the manager. For that reason it must run
     * after the manager has been created.
     */
    private fun inflateNavigationLayout(context: Context, typedArray: TypedArray) {
        val navigation = NavigationLayout(context)
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.layoutType = NAVIGATION
        addView(navigation, params)
        layoutManager?.onNavigationAdded(navigation)
        setNavigationTitle(typedArray.getString(R.styleable.TitleBar_titleBarText))
        val img = typedArray.getDrawable(R.styleable.TitleBar_titleBarImage)
        if (img != null) {
            setNavigationImage(img)
        }
    }

    @Throws(Exception::class)
    private fun setTitleBarLayoutManagerInner(classString: String) {
        // The class must have a public constructor taking exactly one ViewGroup, and it must
        // extend LayoutManager. If it does not, the lookup or the cast throws out of the init
        // block.
        val clazz = Class.forName(classString)
        val c = clazz.getConstructor(ViewGroup::class.java)
        layoutManager = c.newInstance(this) as LayoutManager
    }

    fun setTitleBarBackground(background: Drawable?) {
        super.setBackground(background)
    }

    fun setTitleBarBackgroundResource(@DrawableRes resId: Int) {
        super.setBackgroundResource(resId)
    }

    fun setMenuItemSelector(@DrawableRes resId: Int) {
        // If a menu container already exists, the new selector is applied to it straight away.
        // Otherwise it is only stored until a menu is built.
        menuItemSelector = ContextCompat.getDrawable(context, resId)
        menuLayout?.setMenuItemSelector(menuItemSelector)
    }

    fun setMenuItemSelector(menuItemSelector: Drawable?) {
        this.menuItemSelector = menuItemSelector
        menuLayout?.setMenuItemSelector(menuItemSelector)
    }

    /**
     * 标题下划线
     */
    fun setTitleBarUnderLine(drawable: Drawable?) {
        underLineDrawable = drawable
        invalidate()
    }

    /**
     * 标题下划线高度
     */
    fun setTitleBarUnderLineSize(pixels: Float) {
        // Rounds to whole pixels, so 1.5f becomes 2.
        underLineSize = Math.round(pixels)
        invalidate()
    }

    fun addMenuItem(button: View) {
        findViewById<MenuLayout?>(R.id.titleBarMenuContainer)?.addMenuItem(button)
    }

    /**
     * Assigns each typed child the id that the layout properties use to find it. Children whose
     * type is NONE are detached and queued for the menu.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val viewList = ArrayList<View>()
        var i = 0
        while (i < childCount) {
            val view = getChildAt(i++)
            val lp = view.layoutParams as LayoutParams
            when (lp.layoutType) {
                NAVIGATION -> view.id = R.id.navigationContainer
                CENTER -> view.id = R.id.titleBarCenterContainer
                MENU -> view.id = R.id.titleBarMenuContainer
                else -> {
                    removeView(view)
                    viewList.add(view)
                    // Steps back because removeView shifts later children down one index. For
                    // example, with children [nav, x, menu], removing x at index 1 puts menu at
                    // index 1, which is then visited next.
                    --i
                }
            }
        }
        // A menu is generated only when no child declared the MENU type. In that case every queued
        // view becomes a menu button, and the manager hears about each one.
        if (findViewById<View?>(R.id.titleBarMenuContainer) == null && viewList.isNotEmpty()) {
            val menuLayout = MenuLayout(context)
            for (button in viewList) {
                menuLayout.addMenuButton(button)
                layoutManager?.onMenuAdded(button)
            }
            if (menuItemSelector != null) {
                menuLayout.setMenuItemSelector(menuItemSelector)
            }
            addView(menuLayout)
            layoutManager?.onMenuLayoutAdded(menuLayout)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // This container does no positioning of its own. Without a layout manager, no children are
        // placed.
        layoutManager?.onLayout(changed, l, t, r, b)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Fixes this view's own measured size first, because the width calculations below read
        // measuredWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val navigationView = navigationLayout
        val centerView = centerLayout
        val menuView = menuLayout
        if (menuView != null) {
            measureChild(menuView, widthMeasureSpec, heightMeasureSpec)
        }
        val menuWidth = menuView?.measuredWidth ?: 0
        if (centerView != null) {
            measureChild(centerView, widthMeasureSpec, heightMeasureSpec)
        }
        val centerWidth = centerView?.measuredWidth ?: 0
        if (navigationView != null) {
            measureChild(navigationView, widthMeasureSpec, heightMeasureSpec)
        }
        // The navigation layout added in init is expected to be present here.
        val navigationWidth = navigationView!!.measuredWidth
        // Navigation and center have to share whatever width the menu leaves.
        val availableWidth = measuredWidth - menuWidth
        if (centerWidth != 0) {
            //有居中位置视图
            if (navigationWidth + centerWidth > availableWidth) {
                // Checks whether the center view can sit at the true middle of the bar. With width
                // 1080, menu 200, center 300 and navigation 700, available space is 880 and 1380/2
                // = 690 < 880. Navigation is then forced to (1080-300)/2 = 390.
                val totalWidth = measuredWidth + centerWidth
                if (totalWidth / 2 < availableWidth) { //居中视图可居中显示，压缩导航视图
                    val itemWidth = (measuredWidth - centerWidth) / 2
                    measureChild(
                        navigationView,
                        MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec
                    )
                } else {
                    // When centering is impossible, both views split the available width evenly.
                    // With center 900, navigation 100 and available 880, 1980/2 = 990 ≥ 880, so
                    // each gets 440.
                    val itemWidth = availableWidth / 2
                    measureChild(centerView, MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
                    measureChild(navigationView, MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
                }
            }
        } else {
            // With no center view, only the navigation is clamped to the leftover width.
            if (navigationWidth > availableWidth) {
                measureChild(
                    navigationView,
                    MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    heightMeasureSpec
                )
            }
        }
    }

    val navigationLayout: NavigationLayout?
        @JvmName("navigationLayout") get() = findViewById(R.id.navigationContainer)

    fun getNavigationLayout(): NavigationLayout? = navigationLayout

    val centerLayout: View?
        get() = findViewById(R.id.titleBarCenterContainer)

    val menuLayout: MenuLayout?
        get() = findViewById(R.id.titleBarMenuContainer)

    fun setNavigationTitle(@StringRes titleId: Int) {
        layoutManager?.setNavigationTitle(titleId)
    }

    fun setNavigationTitle(text: CharSequence?) {
        layoutManager?.setNavigationTitle(text)
    }

    fun setNavigationImage(image: Drawable?) {
        layoutManager?.setNavigationImage(image)
    }

    fun setNavigationImage(@DrawableRes imageId: Int) {
        layoutManager?.setNavigationImage(imageId)
    }

    fun setNavigationClickListener(listener: OnClickListener) {
        layoutManager?.setNavigationClickListener(listener)
    }

    fun setOnMenuItemClickListener(listener: OnMenuItemClickListener) {
        menuLayout?.setOnMenuItemClickListener(listener)
    }

    fun setOnNavigationBackListener(listener: View.OnClickListener) {
        // Goes to the navigation layout directly rather than through the layout manager, unlike
        // setNavigationClickListener.
        navigationLayout?.setNavigationClickListener(listener)
    }

    /**
     * 设置自定义布局处理类
     *
     * @param layoutManager 布局处理类
     */
    fun setLayoutManager(layoutManager: LayoutManager) {
        // Construction-time callbacks such as onContainerCreated, onNavigationAdded and
        // onMenuAdded are not replayed for a manager set here.
        this.layoutManager = layoutManager
        requestLayout()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Drawn after the children so the underline is painted over them. It spans from
        // measuredHeight to underLineSize pixels below that.
        super.dispatchDraw(canvas)
        if (underLineDrawable != null) {
            underLineDrawable!!.setBounds(0, measuredHeight, measuredWidth, measuredHeight + underLineSize)
            underLineDrawable!!.draw(canvas)
        }
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams {
        return LayoutParams(context, attrs)
    }

    class LayoutParams : MarginLayoutParams {
        var layoutType = NONE

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.layout_titleBar))
            // An absent layout_titleBar attribute yields -1, which equals NONE. Such children are
            // moved into the menu in onFinishInflate.
            layoutType = typedArray.getInt(0, -1)
            typedArray.recycle()
        }

        constructor(width: Int, height: Int) : super(width, height) {}
        constructor(lp: ViewGroup.LayoutParams) : super(lp) {}
    }


    init {
        // ViewGroups skip their own drawing by default, so this flag is cleared to let the
        // underline be drawn.
        setWillNotDraw(false)
        val ctx = wrapperContext
        // The attributes are read from the themed context, so a titleBar theme can provide
        // defaults beneath defStyle and defStyleRes.
        val typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyle, defStyleRes)
        try {
            setTitleBarBackground(typedArray.getDrawable(R.styleable.TitleBar_titleBarBackground))
            setMenuItemSelector(typedArray.getDrawable(R.styleable.TitleBar_titleBarMenuItemSelector))
            setTitleBarUnderLine(typedArray.getDrawable(R.styleable.TitleBar_titleBarUnderLine))
            setTitleBarUnderLineSize(typedArray.getDimension(R.styleable.TitleBar_titleBarUnderLineSize, 0f))
            val className = typedArray.getString(R.styleable.TitleBar_titleBarLayoutManager)
            // The layout-manager attribute is required: a missing value makes the non-null
            // assertion throw.
            setTitleBarLayoutManagerInner(className!!)
            // The manager is created before the navigation layout is added, so its callbacks and
            // title setters can act on that layout.
            layoutManager?.onContainerCreated(this)
            inflateNavigationLayout(ctx, typedArray)
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Receives the bar as a plain ViewGroup and finds the slots through the same fixed ids the bar
     * assigns. Subclasses must implement onLayout to position the children.
     */
    abstract class LayoutManager(protected val target: ViewGroup) {
        /**
         * 设置导航栏标题
         *
         * @param titleId 标题资源id
         */
        open fun setNavigationTitle(@StringRes titleId: Int) {
            // The navigation container must exist; the lookup is not null-checked before use.
            val navigationLayout = findViewById<NavigationLayout>(R.id.navigationContainer)
            navigationLayout.setNavigationTitle(titleId)
        }

        /**
         * 设置导航栏标题
         *
         * @param text 标题
         */
        open fun setNavigationTitle(text: CharSequence?) {
            val navigationLayout = findViewById<NavigationLayout>(R.id.navigationContainer)
            navigationLayout.setNavigationTitle(text)
        }

        open fun setNavigationImage(drawable: Drawable?) {
            val navigationLayout = findViewById<NavigationLayout>(R.id.navigationContainer)
            navigationLayout.setNavigationImage(drawable)
        }

        open fun setNavigationImage(@DrawableRes resId: Int) {
            val navigationLayout = findViewById<NavigationLayout>(R.id.navigationContainer)
            navigationLayout.setNavigationImage(resId)
        }

        /**
         * 设置返回按钮点击事件
         *
         * @param listener 监听器
         */
        open fun setNavigationClickListener(listener: View.OnClickListener) {
            val navigationLayout = findViewById<NavigationLayout>(R.id.navigationContainer)
            navigationLayout.setNavigationClickListener(listener)
        }

        @Suppress("UNCHECKED_CAST")
        protected fun <T : View?> findViewById(@IdRes id: Int): T {
            return target.findViewById<View>(id) as T
        }

        /**
         * Reports the bar's measured size, which subclasses can use when placing children in
         * onLayout.
         */
        protected val measuredWidth: Int
            get() = target.measuredWidth

        protected val measuredHeight: Int
            get() = target.measuredHeight

        /**
         * 初始化结束后处理
         */
        open fun onContainerCreated(container: TitleBar) {
            //nothing here
        }

        /**
         * 处理布局流程
         *
         * @param changed 是否有改变
         */
        abstract fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)

        /**
         * 添加Item事件回调
         */
        open fun onMenuAdded(view: View) {

        }

        /**
         * 添加菜单项容器事件回调
         */
        open fun onMenuLayoutAdded(view: View) {

        }

        /**
         * Navigation布局完成
         */
        open fun onNavigationAdded(navigationLayout: NavigationLayout) {

        }
    }

    companion object {
        /**
         * These values are the integers read from layout_titleBar, and NONE matches the default
         * used when the attribute is absent.
         */
        const val NAVIGATION = 0
        const val CENTER = 1
        const val MENU = 2
        const val NONE = -1
    }
}

package com.lorvavik.badge.strategy

import android.view.View

abstract class BadgeStrategy {
    /**
     * 使用相应策略（只应该明确该用什么策略，而不是因为代码失败才使用该策略），
     * 使得策略生效，比如设置好了 foreground ，使得BadgeDrawable有了展示的机会。
     *
     * 请确保可能造成异常的各种也可能不够健壮的代码封装起来，如果发生了异常，请返回false。
     * 这里"抛异常"是个较为"粗暴"的情况
     *
     * @param targetView
     * @return true：应用策略成功，false：应用策略失败(发生了异常)
     */
    abstract fun apply(targetView: View): Boolean
    /**
     * Overrides inherit this default of 0, because Kotlin does not let an override declare its own
     * default value.
     */
    abstract fun showBadge(targetView: View, text: String, style: Int = 0)
    abstract fun dismissBadge(targetView: View)
}

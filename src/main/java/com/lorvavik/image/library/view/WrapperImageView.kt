package com.lorvavik.image.library.view

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Desc 图片控件（Fresco drawee），由 ImageLoader 设置 hierarchy 和 controller
 */
class WrapperImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleDraweeView(context, attrs, defStyleAttr)

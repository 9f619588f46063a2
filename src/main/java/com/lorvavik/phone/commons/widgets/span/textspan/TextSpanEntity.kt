package com.lorvavik.phone.commons.widgets.span.textspan

/**
 * span实体类
 * @property url String
 * @property startIndex Int
 * @property endIndex Int
 * @property spanColor Int
 * @constructor
 */
open class TextSpanEntity(
    val url: String, val startIndex: Int,
    val endIndex: Int, val spanColor: Int,
)

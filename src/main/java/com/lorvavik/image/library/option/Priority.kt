package com.lorvavik.image.library.option

/**
 * Desc 加载优先级
 */
enum class Priority {
    LOW, MEDIUM, HIGH
}

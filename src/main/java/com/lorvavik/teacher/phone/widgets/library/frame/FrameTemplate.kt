/*
 * Collects FrameItem definitions from a DSL block; FrameTMark as a DslMarker stops nested blocks
 * from implicitly calling the outer template's receiver. Each frame block configures a fresh item
 * and throws IllegalArgumentException if its id already exists in this template or its layout
 * equals INVALID_LAYOUT.
 */
package com.lorvavik.teacher.phone.widgets.library.frame

@DslMarker
annotation class FrameTMark

/** @suppress */
@FrameTMark
class FrameTemplate {
    internal val frameItems: MutableList<FrameItem> = mutableListOf()

    fun frame(closure: FrameItem.() -> Unit) {
        val frameItem = FrameItem()
        closure.invoke(frameItem)
        val any = frameItems.any {
            it.id == frameItem.id
        }
        if (any) {
            throw IllegalArgumentException("Frame id exists! frame:${frameItem}")
        }
        if (frameItem.layout == AbsFrameWrapper.INVALID_LAYOUT) {
            throw IllegalArgumentException("Frame layout is invalid! frame:${frameItem}")
        }
        this.frameItems.add(frameItem)
    }

}

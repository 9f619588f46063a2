package com.lorvavik.teacher.phone.widgets.library.frame

/**
 * A host that declares some frames as its own children instead of the shared template.
 */
interface FrameContainer {

    /**
     * The item for a frame this container holds, or null when the template should supply it.
     */
    fun findFrameItem(frameId: Int): FrameItem?
}

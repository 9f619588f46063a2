/*
 * Describes one frame: its id, the layout resource inflated for it, and the transition that
 * animates it in and out, DefaultTransition unless set.
 */
package com.lorvavik.teacher.phone.widgets.library.frame

import com.lorvavik.teacher.phone.widgets.library.frame.transition.DefaultTransition
import com.lorvavik.teacher.phone.widgets.library.frame.transition.FrameTransition

class FrameItem(var id: Int = 0, var layout: Int = 0,
                var transition: FrameTransition = DefaultTransition()) {

    override fun toString(): String {
        return "id:$id layout$layout"
    }
}

/*
 * Manages popup frames inside a PopupLayout, forwarding show, dismiss and showing checks to it,
 * either for all frames or for one id. The Builder collects a content source, an alignment and a
 * transition, and build passes the Builder to the secondary constructor. That constructor turns
 * the content into a PopupFrame, sets its layout params from the alignment, and registers the
 * frame with the layout. Frames can also be added later through addFrame.
 */
package cz.obronia.library.popup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorvavik.teacher.phone.widgets.library.popup.PopupFrame
import com.lorvavik.teacher.phone.widgets.library.popup.transition.PopupTransition
import com.lorvavik.teacher.phone.widgets.library.popup.transition.TopPopupTransition
import com.lorvavik.teacher.phone.widgets.library.popup.widget.PopupLayout

/**
 *
 * 描述：弹出面板，专用于[PopupFrame]
 */
class PopupPanel(private val layout: PopupLayout) {

  constructor(builder: Builder) : this(builder.layout) {
    val context = layout.context
    // A view wins over a layout resource, and both replace a frame given to the Builder; if none
    // is set, no frame is added.
    var frame: PopupFrame? = builder.frame
    val view = builder.view
    if (view != null) {
      frame = PopupFrame(context)
      frame.setContentView(view)
    } else if (-1 != builder.layoutRes) {
      val contentView = LayoutInflater.from(context)
        .inflate(builder.layoutRes, layout, false)
      frame = PopupFrame(context)
      frame.setContentView(contentView)
    }
    if (null != frame) {
      val frameView = frame.view
      // NONE, or any other value, leaves the frame view's layout params unchanged.
      when (builder.align) {
        // A side panel wraps its width and fills the parent's height.
        LEFT, RIGHT -> {
          val layoutParams = PopupLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
          )
          layoutParams.setLayoutAlign(builder.align)
          frameView?.layoutParams = layoutParams
        }
        // A top or bottom panel fills the width and wraps its height.
        TOP, BOTTOM -> {
          val layoutParams = PopupLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
          )
          layoutParams.setLayoutAlign(builder.align)
          frameView?.layoutParams = layoutParams
        }
      }
      frame.setTransition(builder.transition)
      layout.addFrame(frame)
    }
  }

  fun addFrame(frame: PopupFrame) {
    layout.addFrame(frame)
  }

  fun isShowing(id: Int): Boolean {
    val frame: PopupFrame? = layout.getFrame(id)
    // An id with no frame in the layout counts as not showing.
    return frame?.isShowing ?: false
  }

  fun show() {
    layout.show()
  }

  fun show(id: Int) {
    layout.show(id)
  }

  fun dismiss() {
    layout.dismiss()
  }

  fun dismiss(id: Int) {
    layout.dismiss(id)
  }

  class Builder(val layout: PopupLayout) {
    var align: Int = NONE

    /**
     * -1 means no layout resource was chosen.
     */
    var layoutRes = -1
    var view: View? = null
    var frame: PopupFrame? = null
    /**
     * Used unless setTransition replaces it, and applied to the frame built in the constructor.
     */
    var transition: PopupTransition = TopPopupTransition()

    fun setFrame(layout: Int): Builder {
      return apply {
        layoutRes = layout
      }
    }

    fun setFrame(view: View): Builder {
      return apply {
        this.view = view
      }
    }

    fun setFrame(frame: PopupFrame): Builder {
      return apply {
        this.frame = frame
      }
    }

    fun setAlign(align: Int): Builder {
      return apply {
        this.align = align
      }
    }

    fun setTransition(transition: PopupTransition): Builder {
      return apply {
        this.transition = transition
      }
    }

    fun build(): PopupPanel {
      return PopupPanel(this)
    }
  }

  /**
   * These values go to setLayoutAlign; NONE is the Builder's default and sets no layout params.
   */
  companion object {
    const val TOP = 2
    const val BOTTOM = 4
    const val LEFT = 1
    const val RIGHT = 3
    const val NONE = 0
  }
}

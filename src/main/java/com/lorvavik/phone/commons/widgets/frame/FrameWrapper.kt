/*
 * Declares a frame wrapper around a host ViewGroup that passes the host and a style resource
 * (FrameStyle by default) to AbsFrameWrapper. Its companion object holds the integer frame ids and
 * registers, once when the companion is initialized, a shared template that ties each id to a
 * layout and a fade transition.
 */
package com.lorvavik.phone.commons.widgets.frame

import android.view.ViewGroup
import androidx.annotation.StyleRes
import com.lorvavik.phone.commons.R
import com.lorvavik.teacher.phone.widgets.library.frame.AbsFrameWrapper
import com.lorvavik.teacher.phone.widgets.library.frame.transition.AlphaFrameTransition

class FrameWrapper(hostView: ViewGroup,
                   @StyleRes style: Int = R.style.FrameStyle) : AbsFrameWrapper(hostView, style) {
    companion object {
        /**
         * Each id here must match the id given to its frame in the template below.
         */
        const val EMPTY = 2      // 数据返回空显示布局 ID
        const val PROGRESS = 1   // 进度条布局ID
        const val ERROR = 3      // 请求接口失败布局ID
        const val CONTAINER = 0  // 默认请求容器布局 ID（用来填充）

        fun create(hostView: ViewGroup, @StyleRes style: Int) = FrameWrapper(hostView, style)

        init {
            // Registers three frames (empty, progress and error); each uses its own layout and an
            // AlphaFrameTransition, and CONTAINER has no frame entry here.
            template {
                frame {
                    id = EMPTY
                    layout = R.layout.frame_load_empty
                    transition = AlphaFrameTransition()
                }
                frame {
                    id = PROGRESS
                    layout = R.layout.frame_progress
                    transition = AlphaFrameTransition()
                }
                frame {
                    id = ERROR
                    layout = R.layout.frame_load_error
                    transition = AlphaFrameTransition()
                }
            }
        }
    }
}

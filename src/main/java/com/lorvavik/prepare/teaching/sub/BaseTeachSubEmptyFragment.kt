/*
 * Fragment that only shows an empty state: it inflates the publish-history empty layout, wraps its
 * frame view in a FrameWrapper and switches it to frame 2, the empty frame.
 */
package com.lorvavik.prepare.teaching.sub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.prepare.R

class BaseTeachSubEmptyFragment : Fragment() {

    private var frameWrapper: FrameWrapper? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_teach_publish_history_empty, container, false)
                .also {
                    // initView runs before the view is returned, so the empty frame is already
                    // selected when the fragment's view is attached.
                    initView(it)
                }

    }

    private fun initView(view: View) {
        frameWrapper = FrameWrapper(view.findViewById(R.id.teachFrameViewLayoutEmpty),
                R.style.FrameTeachStyle)
        // 2: empty frame
        frameWrapper?.setFrame(2)
    }
}

/*
 * Switches a host ViewGroup between its own content and alternative frame views declared in the
 * shared companion template, animating each change. setFrame queues requests in blockFrames, and
 * startFrameTransition plays the current frame's exit animator followed by the target's enter
 * animator. The enter animator's end listener records the new current id and starts the next
 * queued request, so only one transition runs at a time. A frame view is either a child of a
 * FrameContainer host, toggled by visibility, or a view inflated from its layout, cached in
 * frameViewItems, sized to the host and drawn in the host's overlay. Show and hide callbacks go to
 * the registered listeners, and detaching the host clears the triggers, the listeners and every
 * cached view except the current one.
 */
package com.lorvavik.teacher.phone.widgets.library.frame

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.util.SparseArray
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lorvavik.teacher.phone.widgets.library.frame.listener.ContentChangeListener
import com.lorvavik.teacher.phone.widgets.library.frame.listener.OnViewFrameChangeListener
import com.lorvavik.teacher.phone.widgets.library.frame.touch.FrameTouchDelegate
import com.lorvavik.teacher.phone.widgets.library.frame.trigger.AbsTemplateTrigger

import java.util.ArrayDeque

abstract class AbsFrameWrapper(private val hostView: ViewGroup, style: Int = 0) {
    /**
     * Starts at FRAME_CONTENT, so the host's own content counts as shown until the first
     * transition ends.
     */
    private var currentFrameId = FRAME_CONTENT
    private val triggerItems = mutableListOf<AbsTemplateTrigger<*>>()
    private var frameTouchDelegate: FrameTouchDelegate
    /**
     * Cached frame views keyed by frame id; the FRAME_CONTENT key maps to the host itself, and the
     * layout listener skips that entry.
     */
    private var frameViewItems = SparseArray<View>()
    private val listenerItems = mutableListOf<OnViewFrameChangeListener>()
    private val contentChangeListener = ContentChangeListener()
    private val layoutInflater: LayoutInflater
    /**
     * Pending frame requests in FIFO order; while transitionRunning is true, setFrame only
     * enqueues and the running transition drains the queue when it finishes.
     */
    private val blockFrames = ArrayDeque<Frame>()
    private var transitionRunning: Boolean = false

    init {
        var context = hostView.context
        // A non-zero style wraps the host context in a ContextThemeWrapper, so frame layouts
        // inflated later use that theme.
        if (style != 0) {
            context = ContextThemeWrapper(context, style)
        }
        setContentDisplay(true)
        layoutInflater = LayoutInflater.from(context)
        hostView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                onDetachedFromWindow()
            }
        })
        frameViewItems.put(FRAME_CONTENT, hostView)
        frameTouchDelegate = FrameTouchDelegate()
        // Every touch on the host goes to frameTouchDelegate, whose target view is set when an
        // overlay frame is shown and again on each host layout.
        hostView.setOnTouchListener { _, event -> frameTouchDelegate.onTouchEvent(event) }
        // Views added to the host overlay are not laid out by the host's own layout pass, so on
        // every host layout change each cached frame view is re-measured to the new host size.
        hostView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val size = frameViewItems.size()
            for (i in 0 until size) {
                val keyAt = frameViewItems.keyAt(i)
                if (keyAt == FRAME_CONTENT) {
                    continue
                }
                val frameView = frameViewItems.valueAt(i)
                measureLayoutView(hostView, frameView)
                // Only the view of the frame that is current right now becomes the touch delegate
                // target.
                if (isFrame(keyAt)) {
                    frameTouchDelegate.setDelegateView(frameView)
                }
            }
        }
    }

    fun addTriggerItem(trigger: AbsTemplateTrigger<*>) {
        // The trigger gets a back-reference to this wrapper; all triggers are told onDetached and
        // dropped when the host detaches.
        trigger.setTarget(this)
        this.triggerItems.add(trigger)
    }

    fun <T : View> findFrameViewById(frameId: Int, id: Int): T? {
        // The frame is looked up only in the template list, so an unregistered id gives null; a
        // registered but uncached frame is inflated and cached here.
        val frameView = getFrameView(frameId)
        return frameView?.findViewById(id)
    }

    open fun onShowFrame(id: Int, view: View) {
        listenerItems.forEach {
            it.onShowFrame(this, id, view)
        }
    }

    open fun onHideFrame(id: Int, view: View) {
        listenerItems.forEach {
            it.onHideFrame(this, id, view)
        }
    }

    fun getCurrentFrame() = currentFrameId

    fun setContentDisplay(display: Boolean) {
        // Passing false adds contentChangeListener, and the contains check keeps it from being
        // added twice; passing true removes it.
        if (!display) {
            if (!listenerItems.contains(contentChangeListener)) {
                listenerItems.add(contentChangeListener)
            }
        } else {
            listenerItems.remove(contentChangeListener)
        }
    }

    fun isFrame(frameId: Int): Boolean {
        return currentFrameId == frameId
    }

    fun showContentView() {
        val childCount = hostView.childCount
        for (index in 0 until childCount) {
            val childAt = hostView.getChildAt(index)
            // With a FrameContainer host, only children whose FrameViewLayout params have
            // frameType FRAME_CONTENT are changed, so frame children keep their own visibility;
            // any other host changes every child.
            if (hostView is FrameContainer) {
                val params = childAt.layoutParams as FrameViewLayout.LayoutParams
                if (params.frameType == FRAME_CONTENT) {
                    childAt.visibility = View.VISIBLE
                }
            } else {
                childAt.visibility = View.VISIBLE
            }
        }
    }

    fun hideContentView() {
        val childCount = hostView.childCount
        for (index in 0 until childCount) {
            val childAt = hostView.getChildAt(index)
            if (hostView is FrameContainer) {
                val params = childAt.layoutParams as FrameViewLayout.LayoutParams
                if (params.frameType == FRAME_CONTENT) {
                    // INVISIBLE rather than GONE, so the content keeps its place in the layout.
                    childAt.visibility = View.INVISIBLE
                }
            } else {
                childAt.visibility = View.INVISIBLE
            }
        }
    }

    @JvmOverloads
    open fun setFrame(frameId: Int, delayTime: Long = 0) {
        // Example: setFrame(1) and then setFrame(2, 300) while frame 1 is animating; frame 1
        // starts at once, and frame 2 waits in the queue and starts 300 ms after frame 1's enter
        // animator ends.
        this.blockFrames.add(Frame(frameId, delayTime))
        if (!transitionRunning) {
            startFrameTransition(blockFrames.pollFirst())
        }
    }

    private fun startFrameTransition(frame: Frame) {
        // A request for the frame already shown is skipped and the next queued request is tried;
        // when the queue is empty, transitionRunning is cleared.
        if (frame.id == currentFrameId) {
            val childFrame = blockFrames.pollFirst()
            if (childFrame != null) {
                startFrameTransition(childFrame)
            } else {
                transitionRunning = false
            }
            return
        }
        // Building the enter animator already calls showFrameInner and preAnim, so the target view
        // is shown before the set starts, while the old frame's exit animator is still playing.
        val animatorOut = getTransitionExitAnimator(currentFrameId)
        val animatorIn = getTransitionStartAnimator(frame)
        val animtorSet = AnimatorSet()
        animtorSet.playSequentially(animatorOut, animatorIn)
        // The request's delay is applied as the start delay of the whole set, so it also comes
        // before the exit animator.
        animtorSet.startDelay = frame.delayTime
        this.transitionRunning = true
        animtorSet.start()
    }

    private fun getTransitionStartAnimator(from: Frame): Animator? {
        val frameId = from.id
        val transitionIn: Animator?
        if (frameId == FRAME_CONTENT) {
            // The content has no animation of its own, so a zero-duration animator is returned to
            // carry the end listener that advances the queue.
            transitionIn = ValueAnimator.ofFloat(1.0f).apply { duration = 0 }
            showFrameInner(frameId, null)
        } else {
            var frameItem: FrameItem? = null
            // An item known to a FrameContainer host takes precedence over the shared template
            // list.
            if (hostView is FrameContainer) {
                frameItem = hostView.findFrameItem(frameId)
            }
            if (frameItem == null) {
                frameItem = frameItems.find { it.id == frameId }
            }
            if (frameItem != null) {
                val frameView = getFrameView(frameItem)
                if (frameView != null) {
                    showFrameInner(frameId, frameView)
                    frameItem.transition.preAnim(frameView)
                    transitionIn = frameItem.transition.transitionIn(frameView)
                        ?: ValueAnimator.ofFloat(1.0f).apply { duration = 0 }
                } else {
                    transitionIn = null
                }
            } else {
                transitionIn = null
            }
        }
        if (transitionIn != null) {
            transitionIn.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The current id changes only when the enter animator ends, so isFrame and
                    // getCurrentFrame report the old frame for the whole transition.
                    currentFrameId = from.id
                    if (blockFrames.isEmpty()) {
                        transitionRunning = false
                    } else {
                        startFrameTransition(blockFrames.pollFirst())
                    }
                }
            })
        }
        return transitionIn
    }

    private fun getTransitionExitAnimator(frameId: Int): Animator? {
        val transitionOut: Animator?
        if (frameId == FRAME_CONTENT) {
            // Leaving the content is instant; hideFrameInner then only notifies listeners and
            // hides no view.
            transitionOut = ValueAnimator.ofFloat(1.0f).apply { duration = 0 }
        } else {
            var frameItem: FrameItem? = null
            if (hostView is FrameContainer) {
                frameItem = hostView.findFrameItem(frameId)
            }
            if (frameItem == null) {
                frameItem = frameItems.find { it.id == frameId }
            }
            if (frameItem != null) {
                val frameView = getFrameView(frameItem)
                if (frameView != null) {
                    transitionOut = frameItem.transition.transitionOut(frameView)
                        ?: ValueAnimator.ofFloat(1.0f).apply { duration = 0 }
                } else {
                    transitionOut = null
                }
            } else {
                transitionOut = null
            }
        }
        if (transitionOut != null) {
            transitionOut.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // In the sequential set this runs before the enter animator starts, so the old
                    // frame is removed before the new one animates in.
                    hideFrameInner(frameId)
                }
            })
        }
        return transitionOut
    }

    /**
     * 展示
     */
    private fun showFrameInner(frameId: Int, frameView: View?) {
        val hostOverlay = hostView.overlay
        // For content, listeners are only notified; a FrameContainer child is only made VISIBLE,
        // without a listener callback; any other frame becomes the touch target, is added to the
        // overlay and is reported to listeners.
        if (frameId == FRAME_CONTENT) {
            onShowFrame(frameId, hostView)
        } else {
            if (frameView != null) {
                if (hostView is FrameContainer && hostView.findFrameItem(frameId) != null) {
                    frameView.visibility = View.VISIBLE
                } else {
                    frameTouchDelegate.setDelegateView(frameView)
                    hostOverlay.add(frameView)
                    onShowFrame(frameId, frameView)
                }
            }
        }
    }

    private fun hideFrameInner(frameId: Int) {
        val overlay = hostView.overlay
        if (frameId == FRAME_CONTENT) {
            onHideFrame(frameId, hostView)
        } else {
            // FrameContainer children are set to GONE without a listener callback; overlay frames
            // are removed from the overlay and reported through onHideFrame.
            if (hostView is FrameContainer && hostView.findFrameItem(frameId) != null) {
                val frameItem = hostView.findFrameItem(frameId)
                if (frameItem != null) {
                    val frameView = getFrameView(frameItem)
                    if (frameView != null) {
                        frameView.visibility = View.GONE
                    }
                }
            } else {
                val frameView = getFrameView(frameId)
                if (frameView != null) {
                    overlay.remove(frameView)
                    onHideFrame(frameId, frameView)
                }
            }
        }
    }

    private fun getFrameView(frameId: Int): View? {
        return getFrameView(frameItems.find { it.id == frameId })
    }

    private fun getFrameView(frameItem: FrameItem?): View? {
        var target: View? = null
        if (frameItem != null) {
            // A FrameContainer child whose view id equals the frame id is used first; otherwise
            // the cache is used, and a cached view whose size no longer matches the host is
            // re-measured.
            if (hostView is FrameContainer) {
                target = hostView.findViewById(frameItem.id)
            }
            if (target == null) {
                target = frameViewItems.get(frameItem.id)
                if (target != null) {
                    if (target.width != hostView.width || target.height != hostView.height) {
                        measureLayoutView(hostView, target)
                    }
                } else {
                    // On a cache miss the layout is inflated once and kept for later shows, until
                    // the host detaches.
                    target = inflateFrameView(frameItem)
                    frameViewItems.put(frameItem.id, target)
                }
            }
        }
        return target
    }

    private fun inflateFrameView(frameItem: FrameItem): View {
        // The host is passed so the inflated root gets its layout params, but false keeps the view
        // from being attached as a child.
        val frameView = layoutInflater.inflate(frameItem.layout, hostView, false)
        // A zero width or height means the host has not been laid out yet, so measuring is posted
        // to run after the current layout pass.
        if (hostView.width != 0 && hostView.height != 0) {
            measureLayoutView(hostView, frameView)
        } else {
            hostView.post(object : Runnable {
                override fun run() {
                    measureLayoutView(hostView, frameView)
                }
            })
        }
        return frameView
    }

    private fun measureLayoutView(hostView: View, frameView: View) {
        // EXACTLY specs force the frame to the host size; for example, a 1080 by 1920 host gives a
        // frame measured 1080 by 1920 and placed at 0, 0, 1080, 1920 in host coordinates.
        frameView.measure(
            View.MeasureSpec.makeMeasureSpec(hostView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(hostView.height, View.MeasureSpec.EXACTLY)
        )
        frameView.layout(0, 0, hostView.width, hostView.height)
    }

    /**
     * This also drops the cached views except the current frame's view, and all listeners. Other
     * frames are inflated again.
     */
    private fun onDetachedFromWindow() {
        triggerItems.forEach { it.onDetached() }
        triggerItems.clear()
        // The current frame's view is read before the clear so it can be put back and later hidden
        // without inflating it again.
        val shownView = frameViewItems.get(currentFrameId)
        frameViewItems.clear()
        if (shownView != null) {
            frameViewItems.put(currentFrameId, shownView)
        }
        listenerItems.clear()
    }

    fun addOnViewFrameChangeListener(listener: OnViewFrameChangeListener) {
        this.listenerItems.add(listener)
    }

    /**
     * One queued request: the target frame id and the start delay in milliseconds for its
     * AnimatorSet.
     */
    internal class Frame(val id: Int, val delayTime: Long)

    companion object {
        /**
         * Id 0 stands for the host's own content, and a layout of 0 is rejected by
         * FrameTemplate.frame.
         */
        const val FRAME_CONTENT = 0;
        const val INVALID_LAYOUT = 0
        /**
         * Held in the companion, so every wrapper in the process shares these items; each template
         * call appends to the list.
         */
        private val frameItems = mutableListOf<FrameItem>()

        /** @suppress */
        fun template(closure: (FrameTemplate.() -> Unit)): Unit {
            // Ids are checked for duplicates only inside one template call, so two calls can add
            // the same id, and lookups by find return the earlier item.
            val template = FrameTemplate()
            closure.invoke(template)
            if (template.frameItems.isNotEmpty()) {
                frameItems.addAll(template.frameItems)
            }
        }
    }
}

/*
 * Base class for triggers that take a state of type T and act on a frame wrapper; trigger(state)
 * passes the state to the subclass only while isActive returns true.
 */
package com.lorvavik.teacher.phone.widgets.library.frame.trigger

import com.lorvavik.teacher.phone.widgets.library.frame.AbsFrameWrapper

/**
 * @ClassName:      AbsTemplateTrigger
 */
abstract class AbsTemplateTrigger<T> {


    private var callback: Callback? = null

    /**
     * setTarget must run before the first active trigger call, or reading this target throws.
     */
    private lateinit var target: AbsFrameWrapper

    internal fun setTarget(target: AbsFrameWrapper) {
        this.target = target
    }

    fun trigger(state: T) {
        if (isActive()) {
            trigger(target, state)
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    open fun isActive(): Boolean {
        return true
    }

    protected fun call(): Unit? {
        return callback?.call()
    }


    protected abstract fun trigger(target: AbsFrameWrapper, state: T)


    open fun onDetached() {
    }

}

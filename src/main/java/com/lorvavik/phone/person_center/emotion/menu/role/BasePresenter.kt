/*
 * Holds the view and model that the role presenters share; detachView clears the view and also
 * calls onDesTory on the model.
 */
package com.lorvavik.phone.person_center.emotion.menu.role

import com.lorvavik.phone.person_center.academic.IActionModel

@Suppress("UNCHECKED_CAST")
abstract class BasePresenter<V : BaseView> {

    private var mView: V? = null

    /**
     * JvmName keeps these property getters from clashing on the JVM with the explicit getModel and
     * getView functions.
     */
    @get:JvmName("model")
    protected var model: IActionModel? = null

    fun bindModel(model: IActionModel?) {
        this.model = model
    }

    open fun attachView(view: V) {
        mView = view
    }

    open fun detachView() {
        if (mView != null) {
            mView = null
        }
        if (model != null) {
            model!!.onDesTory()
        }
    }

    @get:JvmName("view")
    val view: V?
        get() = mView

    /** Kotlin callers also use the getter forms. */
    protected fun getModel() = model
    fun getView() = mView
}

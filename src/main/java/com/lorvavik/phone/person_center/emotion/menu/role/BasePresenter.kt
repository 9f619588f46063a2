package com.lorvavik.phone.person_center.emotion.menu.role

import com.lorvavik.phone.person_center.academic.IActionModel

/**
 * Holds one view and one model. The view is nulled on detach, so callbacks that arrive later find
 * no view.
 */
@Suppress("UNCHECKED_CAST")
abstract class BasePresenter<V : BaseView> {

    private var mView: V? = null

    protected var model: IActionModel? = null

    /**
     * The model may be shared between presenters. detachView destroys it whether or not others
     * still use it.
     */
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

    val view: V?
        get() = mView
}

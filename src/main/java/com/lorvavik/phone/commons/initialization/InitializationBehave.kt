/*
 * Splits initialization into three phases as sub-interfaces; a component implements whichever
 * phases it needs, and a visitor calls the matching phase method on it.
 */
package com.lorvavik.phone.commons.initialization

import android.content.Context

interface InitializationBehave {

    fun accept(visitor: InitializationVisitor)

    interface PreInit : InitializationBehave {
        fun preInit(context: Context)
    }

    interface Authorize : InitializationBehave {
        fun authorize(context: Context, auth: Boolean)
    }

    interface Init : InitializationBehave {
        fun init(context: Context)
    }

}

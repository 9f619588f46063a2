/*
 * Calls init with the stored context on components implementing Init; all others are ignored.
 */
package com.lorvavik.phone.commons.initialization

import android.content.Context

class InitializationForInit(val context: Context) : InitializationVisitor {

    override fun visit(behave: InitializationBehave) {
        if (behave is InitializationBehave.Init) {
            behave.init(context)
        }
    }
}

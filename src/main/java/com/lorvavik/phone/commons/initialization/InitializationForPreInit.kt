/*
 * Calls preInit with the stored context on components implementing PreInit; all others are
 * ignored.
 */
package com.lorvavik.phone.commons.initialization

import android.content.Context

class InitializationForPreInit(val context: Context) : InitializationVisitor {

    override fun visit(behave: InitializationBehave) {
        if (behave is InitializationBehave.PreInit) {
            behave.preInit(context)
        }
    }
}

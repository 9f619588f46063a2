/*
 * Calls authorize on Authorize components with the auth flag set before visiting; other components
 * are ignored.
 */
package com.lorvavik.phone.commons.initialization

import android.content.Context

class InitializationForAuthorize(val context: Context) : InitializationVisitor {

    internal var auth = false

    override fun visit(behave: InitializationBehave) {
        if (behave is InitializationBehave.Authorize) {
            behave.authorize(context, auth)
        }
    }
}

/*
 * A single-method hook that trigger subclasses fire through the protected call helper.
 */
package com.lorvavik.teacher.phone.widgets.library.frame.trigger

interface Callback{

    fun call()

}

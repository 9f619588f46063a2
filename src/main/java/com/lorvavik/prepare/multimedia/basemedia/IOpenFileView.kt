/*
 * Callbacks that deliver a loaded resource detail or a failure message to the screen.
 */
package com.lorvavik.prepare.multimedia.basemedia

import com.lorvavik.prepare.multimedia.beans.SourceBean

interface IOpenFileView {


    fun ongetResourceSuccess(source: SourceBean)

    fun ongetResourceFail(msg: String)
}

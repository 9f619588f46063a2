/*
 * Holds one shared OkayDialogImpl and exposes it read-only as okayDialog.
 */
package com.lorvavik.phone.commons.views.dialog

private val OkayDialog: OkayDialogInterface = OkayDialogImpl()

val okayDialog: OkayDialogInterface
    get() = OkayDialog

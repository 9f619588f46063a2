/*
 * Parcelable view state for a select container: it wraps the parent view's state and adds a
 * position, a list of selected positions and a bundle. After the superclass data, writeToParcel
 * writes position, list and bundle in that order, and the parcel constructor reads them back in
 * the same order, so both must change together. CREATOR rebuilds instances with or without a class
 * loader.
 */
package com.lorvavik.teacher.phone.widgets.library.select.layout

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.customview.view.AbsSavedState

class SelectSavedState : AbsSavedState {
    internal var position = -1
    internal var selectList: MutableList<Int>? = null
    internal var bundle: Bundle? = null

    constructor(source: Parcelable) : super(source)

    constructor(parcel: Parcel, loader: ClassLoader?) : super(parcel, loader) {
        position = parcel.readInt()
        // The list is read with this class's loader and cast unchecked; a null list stays null.
        @Suppress("UNCHECKED_CAST")
        selectList = parcel.readArrayList(javaClass.classLoader) as MutableList<Int>?
        bundle = parcel.readBundle()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeInt(position)
        out.writeList(selectList as MutableList<*>?)
        out.writeBundle(bundle)
    }

    override fun toString(): String {
        return "SelectContainer.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " position=" + position + "}"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectSavedState> = object : Parcelable.ClassLoaderCreator<SelectSavedState> {
            override fun createFromParcel(parcel: Parcel, loader: ClassLoader): SelectSavedState {
                return SelectSavedState(parcel, loader)
            }

            override fun createFromParcel(parcel: Parcel): SelectSavedState {
                return SelectSavedState(parcel, null)
            }

            override fun newArray(size: Int): Array<SelectSavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Contract for hooking an ILoader to a list view; the `in` variance lets one strategy serve
 * subtypes too.
 */
package com.lorvavik.image.library.strategy

import android.view.View

import com.lorvavik.image.library.ILoader

public interface IListLoadStrategy<in T : View> {
    public fun attach(listView: T, loader: ILoader)

}

/*
 * Declares an abstract GridLayoutManager whose subclasses must give a span count for each adapter
 * position.
 */
package pulltorefresh.recycleview.layoutmanager

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

abstract class PtrGridLayoutManager : GridLayoutManager {

    constructor(context: Context, spanCount: Int) : super(context, spanCount)

    abstract fun getSpanCount(position: Int): Int

}

package com.lorvavik.prepare.magicmirror.widget

import android.content.Context
import android.util.AttributeSet
import com.lorvavik.prepare.release.view.NoScrollViewPager

/**
 * The magic-mirror tab's pager: the release pager that does not swipe between pages.
 */
class MirrorViewPager(context: Context, attrs: AttributeSet?) : NoScrollViewPager(context, attrs)

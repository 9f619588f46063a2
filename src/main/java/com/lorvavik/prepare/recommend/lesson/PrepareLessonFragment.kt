/*
 * Resource list fragment base whose subclasses all report module type 1.
 */
package com.lorvavik.prepare.recommend.lesson

import com.lorvavik.prepare.recommend.resource.BaseResourceListFragment

abstract class PrepareLessonFragment : BaseResourceListFragment() {


    override fun getModuleType(): Int {
        return 1
    }

}

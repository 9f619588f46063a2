/*
 * Reports module type 2 for every class-resource list page built on it.
 */
package com.lorvavik.prepare.recommend.startclass

import com.lorvavik.prepare.recommend.resource.BaseResourceListFragment

abstract class ClassResourceListFragment : BaseResourceListFragment() {
    override fun getModuleType(): Int {
        return 2
    }
}

/*
 * A resource list fragment of type 3. A click opens PackageDetailsActivity for the clicked
 * resource id with the fixed "okpackage" argument. The fragment tags its OkGo requests with itself
 * and cancels them in onDestroy.
 */
package com.lorvavik.prepare.recommend.resource

import android.support.v4.app.Fragment
import com.lzy.okgo.OkGo
import com.lorvavik.prepare.beans.RecommendDataBean
import com.lorvavik.prepare.release.PackageDetailsActivity

class LessonsPackageFragment : BaseResourceListFragment() {
    override fun getFragmentType(): Int {
        return 3
    }

    override fun onResourceClick(resource: RecommendDataBean) {
        // Does nothing when the fragment has no context.
        context?.apply {
            PackageDetailsActivity.startActivity(this, resource.resId, "okpackage")
        }
    }

    override fun getOkGoTag(): LessonsPackageFragment {
        return this
    }

    override fun onDestroy() {
        OkGo.getInstance().cancelTag(this)
        super.onDestroy()
    }

    companion object {
        fun newInstance(): Fragment {
            return LessonsPackageFragment()
        }
    }
}

/*
 * Fragment of type 3 for lesson packages: a click opens the package detail screen with the item's
 * resId. Requests tagged with the fragment are cancelled on destroy.
 */
package com.lorvavik.prepare.recommend.lesson

import androidx.fragment.app.Fragment
import com.lzy.okgo.OkGo
import com.lorvavik.prepare.beans.RecommendDataBean
import com.lorvavik.prepare.detail.pack.PackageDetailsActivity

class LessonsPackageFragment : PrepareLessonFragment() {

    override fun getFragmentType() = 3
    override fun getOkGoTag()=this
    override fun onResourceClick(resource: RecommendDataBean) {
        context?.apply {
            // Unlike the other lesson fragments, no Resource or title style is built; only resId
            // and a fixed package label are passed.
            PackageDetailsActivity.startActivity(this, resource.resId, "okpackage")
        }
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

/*
 * Runs a three-page swipe guide that ends by opening MainActivity. initData builds one
 * GuideViewInfo, one page view from ViewFactory and one gray dot per page, then hands the prebuilt
 * views to the ViewPager. It must run before initEvent, because the listeners read mViews and the
 * dot row. After the first layout pass, the spacing between dots is stored in disPoints. Each
 * scroll event then moves the separate last_point indicator by that spacing times the fractional
 * page position; the start button appears only on the last page and, when tapped, saves the
 * current version code and closes this screen.
 */
package com.lorvavik.phone.teacher.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.lorvavik.phone.teacher.MainActivity
import com.lorvavik.phone.teacher.R

import kotlin.math.roundToInt

class GuideActivity : AppCompatActivity() {
    /**
     * Page data in display order, filled only in initData; index i here matches index i in mViews
     * and the i-th dot.
     */
    var guideViewInfoList: MutableList<GuideViewInfo> = ArrayList()
    /**
     * Prebuilt page views that the adapter hands out directly instead of creating a new one per
     * position.
     */
    var mViews: MutableList<View> = ArrayList()
    /**
     * Pixel distance between the left edges of neighbouring dots; it stays 0 until the first
     * layout pass, so scrolling before then leaves the indicator at margin 0.
     */
    var disPoints=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        initData()
        initEvent()
    }

    fun initData(){
        var guideViewInfo=GuideViewInfo()
        guideViewInfo.url=R.mipmap.img_p1
        guideViewInfo.tabUrl=R.mipmap.img_p101
        guideViewInfo.tilte=resources.getString(R.string.observatory)
        guideViewInfo.subtite=resources.getString(R.string.observatory_subtitle)
        guideViewInfoList.add(guideViewInfo)
        guideViewInfo=GuideViewInfo()
        guideViewInfo.url=R.mipmap.img_p2
        guideViewInfo.tabUrl=R.mipmap.img_p201
        guideViewInfo.tilte=resources.getString(R.string.magicmirror)
        guideViewInfo.subtite=resources.getString(R.string.magicmirror_subtitle)
        guideViewInfoList.add(guideViewInfo)
        guideViewInfo=GuideViewInfo()
        guideViewInfo.url=R.mipmap.img_p3
        guideViewInfo.tabUrl=R.mipmap.img_p301
        guideViewInfo.tilte=resources.getString(R.string.teaching)
        guideViewInfo.subtite=resources.getString(R.string.teaching_subtitle)
        guideViewInfoList.add(guideViewInfo)

        // One dot per page: 10dp square, with a 40dp left margin on every dot except the first, so
        // the left edges sit 10 + 40 = 50dp apart.
        for ((index,info) in guideViewInfoList.withIndex()){
            mViews.add(ViewFactory.getImageView(applicationContext, info))
            val view = View(this)
            view.setBackgroundResource(R.drawable.graygray_point)
            val params =
                LinearLayout.LayoutParams(ComomUtils.dip2px(applicationContext, 10f), ComomUtils.dip2px(applicationContext, 10f))
            if (index != 0){
                params.leftMargin = ComomUtils.dip2px(applicationContext, 40f)
            }
            view.layoutParams = params
            (findViewById<View>(R.id.guide_points) as LinearLayout).addView(view)
        }
        (findViewById<View>(R.id.view_pager) as ViewPager).offscreenPageLimit =mViews.size
        (findViewById<View>(R.id.view_pager) as ViewPager).adapter=(object : PagerAdapter(){
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

            override fun getCount(): Int {
                return mViews.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            // Adds the prebuilt view for this position to the pager and returns it as its own key.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mViews[position]
                container.addView(view)
                return view
            }

        })
    }

    fun initEvent(){
        findViewById<View>(R.id.last_point).viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // Removed on the first callback so the dot spacing is measured only once.
                    findViewById<View>(R.id.last_point).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Measured from laid-out positions, for example 50dp at density 3 gives 150
                    // pixels; the result is stored in disPoints.
                    disPoints= ((findViewById<View>(R.id.guide_points) as LinearLayout).getChildAt(1).left)-((findViewById<View>(R.id.guide_points) as LinearLayout).getChildAt(0).left)
                }
            })

        (findViewById<View>(R.id.view_pager) as ViewPager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{

            override fun onPageScrollStateChanged(state: Int) {

            }

            // Indicator margin grows with the swipe, for example disPoints 150, position 1, offset
            // 0.5 gives 150 * 1.5 = 225 pixels, halfway between the second and third dots.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val leftMargin = disPoints *(position + positionOffset)
                var trans =  findViewById<View>(R.id.last_point).layoutParams as RelativeLayout.LayoutParams
                trans.leftMargin= leftMargin.roundToInt()
                findViewById<View>(R.id.last_point).layoutParams=trans
            }

            override fun onPageSelected(position: Int) {
                // With three pages, only position 2 shows the start button; any earlier page hides
                // it with GONE.
                if (position == mViews.size - 1){
                    findViewById<Button>(R.id.bt_guide_startexp).visibility=View.VISIBLE
                }else{
                    findViewById<Button>(R.id.bt_guide_startexp).visibility=View.GONE
                }
            }
        })

        findViewById<Button>(R.id.bt_guide_startexp).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val intent=Intent(this@GuideActivity,MainActivity::class.java)
                intent.putExtra("activity.task","main")
                startActivity(intent)
                // Runs after startActivity but before finish, so the key is written whenever the
                // guide is left through this button.
                saveNowVersionCode(applicationContext)
                finish()
            }
        })
    }

    /**
     * Stores the value from ComomUtils.getVersionCode() under the key "okay_version_code" through
     * ComomUtils.putSharePersistentInt.
     */
    fun saveNowVersionCode(context: Context) {
        ComomUtils.putSharePersistentInt(context, "okay_version_code", ComomUtils.getVersionCode())
    }
}

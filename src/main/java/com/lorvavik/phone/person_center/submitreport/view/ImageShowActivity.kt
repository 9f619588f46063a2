/*
 * Shows a full-screen, swipeable gallery of image paths passed in an Intent. It has a close
 * button, left and right arrows, and a title giving the item and picture numbers.
 * startImageShowActivity packs the list, start index and position into extras. onCreate reads
 * them, attaches a PhotoAdapter to the pager and wires the arrows, while updateUI refreshes the
 * title and arrows on each page selection. A missing or empty list leaves no adapter or arrow
 * handlers, so only the close button works.
 */
package com.lorvavik.phone.person_center.submitreport.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.submitreport.adapter.PhotoAdapter

import kotlinx.android.synthetic.main.activity_image_show.*

class ImageShowActivity : Activity() {
    // Image paths read from the Intent; stays null until onCreate runs.
    var pics: ArrayList<String>? = null
    var index = 0
    // Appears in the title as position + 1 and is not changed after onCreate.
    var position = 0

    companion object{
        /**
         * The extra keys "pics", "index" and "pos" must match the keys onCreate reads back.
         */
        public fun startImageShowActivity(activity: Activity, pics: ArrayList<String>, index: Int = 0, pos: Int) {
            val intent: Intent = Intent(activity, ImageShowActivity::class.java)
            intent.putExtra("pics", pics)
            intent.putExtra("index", index)
            intent.putExtra("pos", pos)
            activity.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_show)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = option
        icClosePic.setOnClickListener { finish() }
        // The list arrives as a Serializable extra, matching the putExtra call in
        // startImageShowActivity.
        pics = intent.getSerializableExtra("pics") as ArrayList<String>?
        index = intent.getIntExtra("index",0)
        position = intent.getIntExtra("pos",0)
        if(pics==null||pics!!.isEmpty()){
            return
        }
        val adapter = PhotoAdapter(this, pics!!)
        imageShowViewpager.adapter = adapter
        imageShowViewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(i: Int) {
                updateUI(i, pics)
            }
        })

        picTitle.text = (if (index + 1 == 1) {
            getString(R.string.card_name_index,"""${position + 1}""","""${index+1}""","""${pics!!.size}""")
        }else getString(R.string.card_name_index,"""${position + 1}""","""${index+1}""","""${pics!!.size}""")) 
        // Sets the arrows for the first shown page directly instead of relying on the page-change
        // listener.
        updateUI(index, pics)
        imageShowViewpager.setCurrentItem(index, false)
        // Each arrow moves the pager one page from its current item, with animation.
        flLeftArrow.setOnClickListener {
            val currentItem = imageShowViewpager.currentItem
            try {
                imageShowViewpager.setCurrentItem(currentItem - 1, true)
            }catch (e: Exception){
            }

        }
        flRightArrow.setOnClickListener {
            val currentItem = imageShowViewpager.currentItem
            try {
                imageShowViewpager.setCurrentItem(currentItem + 1, true)
            }catch (e: Exception){
            }

        }

    }

    fun updateUI(index: Int, pics: ArrayList<String>?) {
        if(pics==null||pics.isEmpty()){
            return
        }
        // Example: position 2, index 0 and three pics pass "3", "1" and "3" to the card_name_index
        // format.
        picTitle.text = getString(R.string.card_name_index,"""${position + 1}""","""${index+1}""","""${pics!!.size}""")

        // With a single picture, both arrows are hidden whatever the index.
        if (pics.size == 1) {
            flLeftArrow.visibility = View.INVISIBLE
            flRightArrow.visibility = View.INVISIBLE
            return
        }

        // The left arrow hides on the first page and the right arrow on the last; for example,
        // index 2 of 3 shows only the left arrow.
        if (index == 0) {
            flLeftArrow.visibility = View.INVISIBLE
            flRightArrow.visibility = View.VISIBLE
        } else if (index == this.pics!!.size - 1) {
            flLeftArrow.visibility = View.VISIBLE
            flRightArrow.visibility = View.INVISIBLE
        } else {
            flLeftArrow.visibility = View.VISIBLE
            flRightArrow.visibility = View.VISIBLE
        }
    }
}

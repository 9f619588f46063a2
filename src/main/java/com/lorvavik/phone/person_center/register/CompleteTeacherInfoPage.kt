/*
 * Opens a screen that hosts the teacher-info form fragment for one phone number. launch puts the
 * phone into the "phone" extra, and onCreate reads it back and hands it to the fragment. If the
 * extra is missing, the screen closes at once.
 */
package com.lorvavik.phone.person_center.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.basic.library.widget.asActivity
import com.lorvavik.phone.person_center.R

public class CompleteTeacherInfoPage : AppCompatActivity() {
    companion object {
        public fun launch(context: Context, phone: String) {
            val intent: Intent = Intent(context, CompleteTeacherInfoPage::class.java)
            // When asActivity yields null, the new-task flag is added, because Android requires it
            // when an activity is started from a context outside any activity.
            if (context.asActivity() == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_teacher_info)

        val phone = intent.getStringExtra("phone")
        if (phone != null) {
            // The fragment is created only on first launch. After recreation the fragment manager
            // has already restored it, so replacing it would throw away the restored state.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(
                R.id.container,
                CompleteTeacherInfoPageFragment().also {
                    it.phone = phone
                }).commitAllowingStateLoss()
            // The restored form keeps its input, but its phone is a plain field, so it is handed over again.
            else (supportFragmentManager.findFragmentById(R.id.container) as? CompleteTeacherInfoPageFragment)?.phone = phone
        } else {
            finish()
        }
    }
}

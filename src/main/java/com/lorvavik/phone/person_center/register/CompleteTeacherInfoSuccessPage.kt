/*
 * Shows a screen whose back icon and button do the same thing: each starts the login screen
 * through LoginAccountActivity.startLogin, then finishes this activity.
 */
package com.lorvavik.phone.person_center.register

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity
import com.lorvavik.phone.person_center.R

public class CompleteTeacherInfoSuccessPage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_info_success)
        var back: ImageView = findViewById(R.id.back)
        back.setOnClickListenerPreventFast {
            LoginAccountActivity.startLogin(this)
            // Finishing right after starting login removes this screen from the back stack, so
            // pressing back from login does not return here.
            finish()
        }
        var btn: Button = findViewById(R.id.btn)
        btn.setOnClickListenerPreventFast {
            LoginAccountActivity.startLogin(this)
            finish()
        }
    }
}

/*
 * Activity whose onCreate only calls super, with a companion launch() whose body is empty.
 */
package com.lorvavik.phone.person_center.register

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class RegisterUnderReviewPage : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    companion object {
        fun launch(){

        }
    }
}

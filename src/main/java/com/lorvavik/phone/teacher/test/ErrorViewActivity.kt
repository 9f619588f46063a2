package com.lorvavik.phone.teacher.test

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.phone.commons.views.OkErrorView

/** Sample of the common error page; its retry button answers with a toast. */
class ErrorViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val errorView = OkErrorView(this)
        errorView.addRetryClickListener { Toast.makeText(this, "重试", Toast.LENGTH_SHORT).show() }
        setContentView(errorView)
    }
}

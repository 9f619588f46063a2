/*
 * Screen that fills two inputs with the saved delegate IP and port. Tapping the button saves the
 * trimmed values, shows a toast and closes. The back icon closes without saving.
 */
package com.lorvavik.phone.commons.net

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorvavik.phone.commons.R

class FlutterIPDelegatePage: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flutter_delegate)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // When nothing has been saved yet, the field shows empty instead of null.
        findViewById<EditText>(R.id.ipInput).setText(getIPInternal() ?: "")
        findViewById<EditText>(R.id.portInput).setText(getPortInternal() ?: "")
        findViewById<FloatingActionButton>(R.id.button).setOnClickListener {
            val ip = findViewById<EditText>(R.id.ipInput).text.toString().trim()
            val port = findViewById<EditText>(R.id.portInput).text.toString().trim()
            // Blank input is saved as an empty string, so later reads return "" rather than null.
            saveIPInternal(ip)
            savePortInternal(port)
            Toast.makeText(this@FlutterIPDelegatePage,"已保存 ", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}

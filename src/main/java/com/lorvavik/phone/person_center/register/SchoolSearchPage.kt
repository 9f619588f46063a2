/*
 * An activity that looks up a school by a numeric id and hands the chosen school back to whoever
 * launched it. launch stores the caller's callback in a static map under a sign taken from uptime
 * milliseconds and passes that sign to the page as an intent extra. A search goes through
 * RegisterModel; its three handlers switch among the tip, empty and result layouts or show a
 * toast. Tapping a found school finishes the page and removes and invokes the callback. onDestroy
 * also removes the entry, so the callback runs at most once.
 */
package com.lorvavik.phone.person_center.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.commons.utils.callCustomerService
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.register.bean.SchoolSearchResp
import com.lorvavik.phone.person_center.utils.toastOnNetworkError
import kotlinx.android.synthetic.main.activity_search_school.*

class SchoolSearchPage : AppCompatActivity() {

    companion object {
        // Pending result callbacks, keyed by the "sign" extra of each launched page
        private val callbacks = hashMapOf<String, (SchoolSearchResp.Data) -> Unit>()

        fun launch(activity: Activity, callback: (SchoolSearchResp.Data) -> Unit) {
            // Two launches within the same millisecond get the same sign, and the second callback
            // replaces the first.
            val sign = SystemClock.uptimeMillis().toString()
            callbacks[sign] = callback

            activity.startActivity(Intent(activity, SchoolSearchPage::class.java).apply {
                putExtra("sign", sign)
            })
        }
    }

    private val model = RegisterModel()
    // Without the extra the sign is empty, so no stored callback matches it.
    private val sign by lazy<String> { intent.getStringExtra("sign") ?: "" }
    // Blocks overlapping requests; every one of the three handlers clears it again.
    private var isSearching = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_school)
        // The page opens with only the tip layout visible, until the first search result comes
        // back.
        emptyLayout.visibility = View.GONE
        dataLayout.visibility = View.GONE
        initTipLayout.visibility = View.VISIBLE
        back.setOnClickListener {
            Ext.hideSoftKeyboard(input)
            finish()
        }
        phoneText1.setOnClickListener {
            callCustomerService()
        }
        phoneText2.setOnClickListener {
            callCustomerService()
        }
        Ext.showSoftKeyboard(input)
        input.setOnEditorActionListener { _, _, _ ->
            onSearchAction()
            true
        }
        clear.setOnClickListener {
            input.setText("")
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {
                clear.visibility = if (input.text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    private fun onSearchAction() {
        if (isSearching) return
        var query = input.text.toString().trim()
        if (query.isBlank()) return
        // Non-numeric input such as "abc" is silently ignored because toLongOrNull returns null,
        // while " 123 " becomes 123 after trim.
        val number = query.toLongOrNull() ?: return
        isSearching = true
        showLoading()
        model.searchSchool(number, { bean ->
            dismissLoading()
            isSearching = false
            emptyLayout.visibility = View.GONE
            initTipLayout.visibility = View.GONE
            dataLayout.visibility = View.VISIBLE
            schoolText.text = "${bean.schoolName}(${bean.schoolId})"
            // Each result rebinds the listener, so a tap delivers only the latest bean.
            schoolText.setOnClickListenerPreventFast {
                finish()
                // finish only schedules destruction, so the callback is still in the map here;
                // remove returns it once, so a repeated tap invokes nothing.
                callbacks.remove(sign)?.invoke(bean)
            }
        }, {
            dismissLoading()
            isSearching = false
            emptyLayout.visibility = View.VISIBLE
            initTipLayout.visibility = View.GONE
            dataLayout.visibility = View.GONE
        }, { code, msg ->
            dismissLoading()
            isSearching = false
            toastOnNetworkError(msg)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the callback if the user leaves without choosing, so the static map does not keep
        // it alive.
        callbacks.remove(sign)
        model.cancel()
    }
}

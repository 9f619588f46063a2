/*
 * Static helpers for EditText fields: they test and toggle password visibility, move the cursor to
 * the end, and attach text watchers that check input with RegularUtil.matchContent. The
 * multi-field watcher keeps one Boolean per field in a list that all its watchers share. Each
 * change rewrites that field's entry and reports the AND of the whole list to one
 * IEditChangeListener. OkTextWatcher gives no-op TextWatcher methods, so the watchers override
 * only onTextChanged.
 */
package com.lorvavik.phone.person_center.viewcontroller

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import com.lorvavik.phone.person.center.utils.RegularUtil

class EditViewController {
    interface IEditChangeListener {
        fun onChange(canUse: Boolean)
    }

    companion object {


        fun showSoftInput() {}

        /**
         * A field counts as visible only when it uses the shared HideReturnsTransformationMethod
         * instance; any other method, including none, counts as hidden.
         */
        fun judgePasswordIsVisible(editText: EditText): Boolean {
            return editText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()
        }

        /**
         * Flips between the two singleton transformation methods, so a field with no method set
         * becomes visible on the first call.
         */
        fun setPasswordToggle(editText: EditText) {
            if (judgePasswordIsVisible(editText)) {
                editText.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
        }

        fun seekToTail(editText: EditText) {
            // Skipped for empty text, where there is no tail to move to.
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                editText.setSelection(editText.getText().length)
            }
        }

        fun watchEditTextChange(
            edits: MutableList<Triple<EditText, String, Boolean>>,
            iEditChangeListener: IEditChangeListener
        ) {
            // Seeded with each field's initial flag, so the combined result covers fields that
            // have not been edited yet.
            val list: MutableList<Boolean> = mutableListOf()
            for ((index,item) in edits.withIndex()) {
                list.add(item.third)
                item.first.addTextChangedListener(object : OkTextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Writes only at this field's position in edits, then recomputes the
                        // result over all fields.
                        list[index] = RegularUtil.matchContent(item.first.text.toString(), item.second)
                        iEditChangeListener.onChange(getResult(list))
                    }
                })
            }
        }

        /**
         * Returns true only when every entry is true, and also true for an empty list; for
         * example, [true, false, true] gives false.
         */
        internal fun getResult(edits: MutableList<Boolean>): Boolean {
            var result = true
            for (item in edits) {
                if (result && item) {
                    continue
                }
                result = false
            }
            return result
        }

        fun watchEditTextChange(
            editText: EditText,
            regular: String,
            iEditChangeListener: IEditChangeListener
        ) {
            editText.addTextChangedListener(object : OkTextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    iEditChangeListener.onChange(RegularUtil.matchContent(editText.text.toString(), regular))
                }
            })
        }
    }

    interface OkTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }


}

/*
 * Wraps an inflated layout in a FrameLayout and exposes its EditText, plus a clear button that
 * shows only while the field holds text. XML attributes are copied into a UIInfo holder, and
 * onUIInfoChanged applies that holder to the EditText. Callers may change uiInfo later and call
 * notifyUIChanged to apply it again. The view's height always comes from the inflated layout, not
 * from the parent.
 */
package com.lorvavik.phone.person_center.view.input

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.lorvavik.phone.person_center.R

/**
 * layout: layout_textfield1
 * custom view: TextField1
 */
class TextField1 constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Inflating with this as root but attachToRoot false still builds layout params from the
     * layout's own XML, and onMeasure reads them; the view is added by hand in init.
     */
    private val contentView = LayoutInflater.from(context).inflate(
        R.layout.layout_textfield1,
        this,
        false
    )
    @JvmField val input: EditText = contentView.findViewById(R.id.input)
    fun getInput() = input
    private val close: View = contentView.findViewById(R.id.close)

    /**
     * Changes made here stay unapplied until notifyUIChanged is called.
     */
    val uiInfo = UIInfo()

    init {
        addView(contentView)
        input.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This runs for setText calls as well as typing, so clearing the field by code hides
            // the button too; INVISIBLE keeps the button's space in the layout.
            override fun afterTextChanged(s: Editable?) {
                val len = input.text.length
                close.visibility = if (len > 0) View.VISIBLE else View.INVISIBLE
            }

        })
        close.setOnClickListener {
            input.setText("")
        }

        // Runs after the watcher is registered, so the setText inside onUIInfoChanged already sets
        // the clear button's visibility.
        setUIInfoFromAttribute(attrs)
    }

    private fun setUIInfoFromAttribute(attrs: AttributeSet?) {
        // With no attributes, nothing is applied: uiInfo keeps its defaults and the EditText keeps
        // whatever the layout set.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.TextField1
            )
            uiInfo.hint = typedArray.getString(R.styleable.TextField1_tf1_hint)
            uiInfo.text = typedArray.getString(R.styleable.TextField1_tf1_text)
            uiInfo.isNumberInput = typedArray.getBoolean(R.styleable.TextField1_tf1_type_number, false)
            uiInfo.isPasswordInput = typedArray.getBoolean(R.styleable.TextField1_tf1_type_password, false)
            // -1 means no limit; see the maxLength branch in onUIInfoChanged.
            uiInfo.maxLength = typedArray.getInt(R.styleable.TextField1_tf1_max_length, -1)
            typedArray.recycle()

            onUIInfoChanged()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Whatever height the parent offers is ignored; the height is forced to the content's
        // layout_height with EXACTLY.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(
                contentView!!.layoutParams.height,
                MeasureSpec.EXACTLY
            )
        )
    }

    class UIInfo{
        var hint: String? = null
        var text: String? = null
        var isNumberInput = false
        var isPasswordInput = false
        var maxLength = -1
    }

   /**
    * The transformation method is set after inputType so the masking chosen here is the last one
    * applied.
    */
   private fun onUIInfoChanged() {
        if (uiInfo.isNumberInput) {
            input.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            input.inputType = InputType.TYPE_CLASS_TEXT
        }

        if (uiInfo.isPasswordInput) {
            input.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            input.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }

        // A maxLength of 11 allows at most 11 characters, while 0 or -1 falls to Int.MAX_VALUE.
        // Either way the filter array is replaced, so any filters set in the layout are dropped.
        if (uiInfo.maxLength > 0) {
            input.filters = arrayOf(InputFilter.LengthFilter(uiInfo.maxLength))
        } else {
            input.filters = arrayOf(InputFilter.LengthFilter(Int.MAX_VALUE))
        }

        // This replaces the current content, so every notifyUIChanged throws away what the user
        // typed and puts back uiInfo.text, or an empty string when it is null.
        input.setText(uiInfo.text ?: "")
        input.hint = uiInfo.hint ?: ""
    }

    fun notifyUIChanged() {
        onUIInfoChanged()
    }

    fun getText(): String{
        return input.text.toString()
    }
}

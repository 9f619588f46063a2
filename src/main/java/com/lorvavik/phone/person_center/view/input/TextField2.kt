/*
 * Works like TextField1, a clearable EditText configured from XML through a UIInfo holder, and
 * adds an eye icon that toggles password masking. isMasked records whether the mask is currently
 * on. onUIInfoChanged sets it from uiInfo.isPasswordInput on every refresh, and each tap on the
 * eye flips it through showPwd. The icon image, the transformation method and isMasked are changed
 * together so they stay in step.
 */
package com.lorvavik.phone.person_center.view.input

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorvavik.phone.person_center.R

/**
 * layout: layout_textfield2
 * custom view: TextField2
 */
class TextField2 constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * True while the password transformation is applied; showPwd reads it to pick the direction of
     * the toggle and then inverts it.
     */
    protected var isMasked = false

    private val contentView = LayoutInflater.from(context).inflate(
        R.layout.layout_textfield2,
        this,
        false
    )

    val input: EditText = contentView.findViewById(R.id.input)
    private val close: View = contentView.findViewById(R.id.close)

    val uiInfo = UIInfo()

    init {
        addView(contentView)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val len = input.text.length
                close.visibility = if (len > 0) View.VISIBLE else View.INVISIBLE
            }
        })
        close.setOnClickListener {
            input.setText("")
        }
        // The eye is looked up through this view after addView, so it is found inside the inflated
        // content. Each tap toggles the mask through showPwd.
        findViewById<ImageView>(R.id.hide_eye).setOnClickListener {
            showPwd(input,findViewById<ImageView>(R.id.hide_eye))
        }

        setUIInfoFromAttribute(attrs)
    }

    private fun setUIInfoFromAttribute(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.TextField2
            )
            uiInfo.hint = typedArray.getString(R.styleable.TextField1_tf1_hint)
            uiInfo.text = typedArray.getString(R.styleable.TextField1_tf1_text)
            uiInfo.isNumberInput = typedArray.getBoolean(R.styleable.TextField1_tf1_type_number, false)
            uiInfo.isPasswordInput =
                typedArray.getBoolean(R.styleable.TextField1_tf1_type_password, false)
            uiInfo.maxLength = typedArray.getInt(R.styleable.TextField1_tf1_max_length, -1)
            // onUIInfoChanged, called just below, sets isMasked to the same value again.
            isMasked = uiInfo.isPasswordInput
            typedArray.recycle()
            onUIInfoChanged()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(
                contentView!!.layoutParams.height,
                MeasureSpec.EXACTLY
            )
        )
    }

    class UIInfo {
        var hint: String? = null
        var text: String? = null
        var isNumberInput = false
        var isPasswordInput = false
        var maxLength = -1
    }

    private fun onUIInfoChanged() {
        if (uiInfo.isNumberInput) {
            input.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            // Non-number fields get the text class combined with the visible-password variation;
            // whether characters are hidden is decided by the transformation method below, not
            // here.
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }

        if (uiInfo.isPasswordInput) {
            input.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            input.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }

        // A positive maxLength caps the length, and any other value falls back to Int.MAX_VALUE.
        // The filter array is always replaced.
        if (uiInfo.maxLength > 0) {
            input.filters = arrayOf(InputFilter.LengthFilter(uiInfo.maxLength))
        } else {
            input.filters = arrayOf(InputFilter.LengthFilter(Int.MAX_VALUE))
        }

        // Resets the content to uiInfo.text on every refresh, discarding typed text.
        input.setText(uiInfo.text ?: "")
        input.hint = uiInfo.hint ?: ""

        // The eye icon follows isPasswordInput, while showPwd later switches it from isMasked.
        if (uiInfo.isPasswordInput){
            findViewById<ImageView>(R.id.hide_eye)
                .setImageDrawable(resources.getDrawable(R.drawable.icon_login_pwd_invisible))
        }else{
            findViewById<ImageView>(R.id.hide_eye)
                .setImageDrawable(resources.getDrawable(R.drawable.icon_login_pwd_visible))
        }
        // This runs last so that, after every refresh, the mask and the toggle state both follow
        // isPasswordInput.
        if (uiInfo.isPasswordInput) input.transformationMethod = PasswordTransformationMethod()
        isMasked = uiInfo.isPasswordInput
    }

    fun notifyUIChanged() {
        onUIInfoChanged()
    }

    fun getText(): String {
        return input.text.toString()
    }

    /**
     * 显示隐藏密码
     *
     * @param editText      输入框控件
     * @param showImageView 显示隐藏密码图标
     */
    protected fun showPwd(editText: EditText, showImageView: ImageView) {
        // Example: a password field starts with isMasked true. The first tap shows the plain text
        // with the visible icon and sets isMasked to false, and the second tap masks it again.
        if (this.isMasked) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()

            showImageView.setImageResource(R.drawable.icon_login_pwd_visible)
        } else {
            editText.transformationMethod = PasswordTransformationMethod()
            showImageView.setImageResource(R.drawable.icon_login_pwd_invisible)
        }

        this.isMasked = !this.isMasked
        // Requests a redraw so the new transformation shows right away.
        editText.postInvalidate()
        // Swapping the transformation can move the cursor, so the selection is put back at the end
        // of the text; the Spannable check guards the cast that Selection needs.
        val text = editText.text
        if (text is Spannable) {
            Selection.setSelection(text, text.length)
        }
    }
}

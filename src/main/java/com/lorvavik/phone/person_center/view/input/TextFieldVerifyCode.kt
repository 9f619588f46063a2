/*
 * A verification-code input: a clearable EditText with a text action on the right that starts gray
 * and disabled. The caller enables it with setTextActive and handles taps through
 * setTextClickListener. startCountDown disables the action, shows the remaining seconds on each
 * tick and runs onComplete when time runs out. onFinish does not re-enable the action, so
 * onComplete is where the caller restores it, and the timer is cancelled when the view leaves the
 * window.
 */
package com.lorvavik.phone.person_center.view.input

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.person_center.R

/**
 * layout: layout_textfield_verify_code
 * custom view: TextFieldVerifyCode
 */
class TextFieldVerifyCode constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private val contentView = LayoutInflater.from(context).inflate(
        R.layout.layout_textfield_verify_code,
        this,
        false
    )
    @JvmField val input: EditText = contentView.findViewById(R.id.input)
    @JvmField val rightText: TextView = contentView.findViewById(R.id.text)
    fun getInput() = input
    fun getRightText() = rightText
    val close: ImageView = contentView.findViewById(R.id.close)

    // depend on right color
    private val textColorNegative = Color.parseColor("#BDBDBD")
    private val textColorPositive = Color.parseColor("#0082FF")

    private var countDown: CountDownTimer? = null

    init {
        addView(contentView)
        rightText.text = "获取验证码"
        // The action starts disabled; only setTextActive enables it, and it restores this same
        // label.
        setTextNegative()

        // Starts hidden because the field is empty; after that, the watcher keeps it in step with
        // the text length.
        close.visibility = View.INVISIBLE
        input.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                close.visibility = if (input.text.length > 0) View.VISIBLE else View.INVISIBLE
            }

        })
        close.setOnClickListener {
            input.setText("")
        }

        input.hint = "请输入验证码"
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

    fun setTextClickListener(click: View.OnClickListener) {
        // Taps are forwarded only while the action is enabled, so they are ignored during a
        // countdown or before setTextActive.
        rightText.setOnClickListenerPreventFast {
            if (rightText.isEnabled) {
                click.onClick(it)
            }
        }
    }

    fun setTextActive() {
        rightText.text = "获取验证码"
        rightText.setTextColor(textColorPositive)
        rightText.isEnabled = true
    }

    /**
     * The label is left unchanged, so countdown text or a custom label stays visible while the
     * action is disabled.
     */
    fun setTextNegative() {
        rightText.setTextColor(textColorNegative)
        rightText.isEnabled = false
    }

    fun setRightText(text: String) {
        rightText.text = text
    }

    /**
     * time is in seconds; for example, 60 gives a 60000 ms timer that ticks every 1000 ms. Any
     * running timer is cancelled first, so only one runs at a time.
     */
    fun startCountDown(time: Int, onComplete: Runnable) {
        setTextNegative()
        countDown?.cancel()
        countDown = object : CountDownTimer(time * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Division rounds down, so 1 is added; for example, 59998 ms left gives 59 + 1 =
                // 60.
                val seconds = millisUntilFinished / 1000 + 1
                rightText.text = seconds.toString() + "s重新发送"

            }

            // The label and the disabled state are left as they are; onComplete must call
            // setTextActive or setRightText to change them.
            override fun onFinish() {
                onComplete.run()
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops ticks from updating a detached view; the reference is kept, and a later
        // startCountDown cancels it again harmlessly.
        countDown?.cancel()
    }
}

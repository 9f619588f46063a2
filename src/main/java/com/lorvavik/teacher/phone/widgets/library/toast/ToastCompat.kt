/*
 * Shows short toast messages, either as the platform's plain toast or inflated from a custom
 * layout. Both paths first call ContextWrapperHelper.applyThemeIfNeeded on the context. Plain
 * toasts are shown directly on the main thread and posted to MAIN_HANDLER from any other thread.
 * Custom toasts read their gravity and offsets from the theme found through teacherWidgetAttr,
 * falling back to the caller's context.
 */
package com.lorvavik.teacher.phone.widgets.library.toast

import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.lorvavik.teacher.phone.widgets.library.ContextWrapperHelper
import com.lorvavik.teacher.phone.widgets.library.R

object ToastCompat {

  /**
   * Bound to the main looper, so plain toasts requested from a background thread are created and
   * shown on the main thread.
   */
  private val MAIN_HANDLER = Handler(Looper.getMainLooper())

  fun toast(context: Context, resId: Int, vararg params: Any) {
    toast(context, context.getString(resId, *params))
  }

  /**
   * 弹出Toast消息
   *
   * @param text
   * 消息
   */
  fun toast(context: Context, text: String) {
    ContextWrapperHelper.applyThemeIfNeeded(context)
    // Comparing loopers tells whether the caller already runs on the main thread.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    } else {
      MAIN_HANDLER.post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }
  }

  fun customToast(
    context: Context,
    res: Int,
    duration: Int = Toast.LENGTH_SHORT
  ) {
    customToast(
      context,
      context.getString(res),
      duration
    )
  }

  /**
   * This vararg overload has no duration parameter, so it always uses the default short duration.
   */
  fun customToast(
    context: Context,
    res: Int,
    vararg params: Any
  ) {
    customToast(context, context.getString(res, *params))
  }

  fun customToast(
    context: Context,
    text: String,
    duration: Int = Toast.LENGTH_SHORT
  ) {
    ContextWrapperHelper.applyThemeIfNeeded(context)
    val view = LayoutInflater.from(context).inflate(
      R.layout.prompt_toast_custom,
      null
    )

    view.findViewById<TextView>(R.id.toastContent)
      .setText(text)

    val toast = Toast(context)
    toast.duration = duration

    var wrapper: Context = context
    var array: TypedArray = wrapper.obtainStyledAttributes(
      null,
      intArrayOf(R.attr.teacherWidgetAttr)
    )
    // A value of 0 means the attribute is unset, so the original context is kept for the gravity
    // lookup.
    val themeId = array.getResourceId(0, 0)
    if (themeId != 0) {
      wrapper = ContextThemeWrapper(
        context,
        themeId
      )
    }
    array.recycle()

    // If the theme does not set promptToastGravity, the values come from the _PromptToastGravity
    // style.
    array = wrapper.obtainStyledAttributes(
      null, R.styleable.ToastGravity, R.attr.promptToastGravity, R.style._PromptToastGravity
    )

    // Missing values fall back to CENTER with zero offsets; toInt drops the fraction of each
    // dimension, so 12.7 px becomes 12.
    toast.setGravity(array.getInt(R.styleable.ToastGravity_toastGravity,
      Gravity.CENTER), array.getDimension(R.styleable.ToastGravity_toastXOffset, 0f).toInt(),
      array.getDimension(R.styleable.ToastGravity_toastYOffset, 0f).toInt()
    )
    array.recycle()

    toast.view = view
    toast.show()
  }
}

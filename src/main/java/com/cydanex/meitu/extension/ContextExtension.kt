/*
 * Extension helpers on Activity, Context and AppCompatActivity for hiding the keyboard, toasts
 * through HGToast, colors, screen size and dp-to-pixel conversion.
 */
package com.cydanex.meitu.extension

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.cydanex.meitu.util.HGToast

fun Activity.hideSoftKeyboard() {
    // Without a focused view there is no window token to pass, so nothing happens.
    if (currentFocus != null) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            currentFocus!!.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }
}

/**
 * The default duration is Toast.LENGTH_SHORT, and the toast is shown through HGToast rather than
 * Toast directly.
 */
fun Context.toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    HGToast.makeText(this, msg, duration).show()
}

fun Context.getCompatColor(res: Int) = ContextCompat.getColor(this, res)

fun AppCompatActivity.hideBackButton() {
    supportActionBar?.setDisplayHomeAsUpEnabled(false)
}

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

fun Context.dip2px(dpValue: Int): Int {
    val scale: Float = resources.displayMetrics.density
    // Adding 0.5 before truncation rounds half up for positive values: 10 dp at density 1.5 gives
    // 15.5, which becomes 15; at density 2.75 it gives 27.5 + 0.5 = 28.
    return (dpValue * scale + 0.5f).toInt()
}

/*
 * Toast on a possibly null Fragment: a null receiver returns null; otherwise HGToast shows the
 * message using the fragment's activity.
 */
package com.cydanex.meitu.extension

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.cydanex.meitu.util.HGToast

fun Fragment?.toast(msg: String, duration: Int = Toast.LENGTH_SHORT) : Unit?{
   return this?.let {
        HGToast.makeText(it.activity, msg, duration).show()
    }
}

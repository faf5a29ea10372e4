/*
 * View shortcuts: ctx, string lookup, and visibility setters that write only when the value
 * differs.
 */
package com.cydanex.meitu.extension

import android.content.Context
import android.view.View

val View.ctx: Context
    get() = context

fun View.getString(stringResId: Int) : String{
    return resources.getString(stringResId)
}

fun View.show() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE //View.VISIBLE 0
    }
}

/**
 * hide keeps the view's layout space with INVISIBLE, while remove drops it with GONE.
 */
fun View.hide() {
    if (visibility != View.INVISIBLE) { //View.INVISIBLE 4
        visibility = View.INVISIBLE
    }
}

fun View.remove() {
    if (visibility != View.GONE) {  //View.GONE 8
        visibility = View.GONE
    }
}

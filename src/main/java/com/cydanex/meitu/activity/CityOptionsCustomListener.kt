/*
 * Wires the city picker's custom layout: its tv_finish view gets a CityFinishClickListener, which
 * reaches the picker through the owning FillInfoActivity.
 */
package com.cydanex.meitu.activity

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.CustomListener
import com.cydanex.meitu.R

internal class CityOptionsCustomListener(val activity: FillInfoActivity) : CustomListener {
    override fun customLayout(v: View?) {
        val finishBtn = v?.findViewById<TextView>(R.id.tv_finish)
        finishBtn?.setOnClickListener(CityFinishClickListener(this))
    }
}

/*
 * Finish button for the city picker: it commits the current wheel selection, then closes the
 * picker.
 */
package com.cydanex.meitu.activity

import android.view.View

internal class CityFinishClickListener(private val owner: CityOptionsCustomListener) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        owner.activity.cityOptions.returnData()
        owner.activity.cityOptions.dismiss()
    }
}

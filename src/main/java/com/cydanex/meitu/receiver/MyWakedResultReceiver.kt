/*
 * Subclasses the JPush wake receiver; onWake just defers to the parent.
 */
package com.cydanex.meitu.receiver

import cn.jpush.android.service.WakedResultReceiver

class MyWakedResultReceiver : WakedResultReceiver() {
    override fun onWake(code: Int) {
        super.onWake(code)
    }
}

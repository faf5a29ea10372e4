/*
 * Closes the activity it was built with when a broadcast with ACTION_PAGE_FINISH arrives.
 */
package com.cydanex.meitu.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class FinishPageReceiver(private val mActivity: Activity) : BroadcastReceiver() {
    companion object {
        const val ACTION_PAGE_FINISH = "com.cydanex.meitu.action_page_finish"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action is ignored.
        if (intent?.action == ACTION_PAGE_FINISH) mActivity.finish()
    }
}

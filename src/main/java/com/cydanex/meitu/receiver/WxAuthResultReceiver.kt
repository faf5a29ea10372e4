package com.cydanex.meitu.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands WeChat's sign-in reply, broadcast by wxapi.WXEntryActivity, to the screen that registered it.
 */
class WxAuthResultReceiver(private val mInterface: WxAuthInterface) : BroadcastReceiver() {

    interface WxAuthInterface {
        fun authSuccess(code: String)
        fun authCancel()
        fun authFailed()
    }

    companion object {
        const val ACTION_WX_AUTH_SUCCESS = "com.cydanex.meitu.action_wx_auth_success"
        const val ACTION_WX_AUTH_FAILED = "com.cydanex.meitu.action_wx_auth_failed"
        const val ACTION_WX_AUTH_CANCEL = "com.cydanex.meitu.action_wx_auth_cancel"
        const val EXTRA_CODE = "code"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            ACTION_WX_AUTH_SUCCESS -> mInterface.authSuccess(intent.getStringExtra(EXTRA_CODE) ?: "")
            ACTION_WX_AUTH_CANCEL -> mInterface.authCancel()
            ACTION_WX_AUTH_FAILED -> mInterface.authFailed()
        }
    }
}

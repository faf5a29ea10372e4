/*
 * Fetches the user's contact details on each loadContact call and hands a non-null UserContact to
 * the view; nothing is stored here, so every call makes a new request. Null results and failures
 * without a message produce no view callback.
 */
package com.cydanex.meitu.presenter

import android.text.TextUtils
import com.cydanex.meitu.contract.IOpenContactPresenter
import com.cydanex.meitu.contract.IOpenContactView
import com.cydanex.meitu.model.UserContact
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager

class OpenContactPresenter(private val view: IOpenContactView) : IOpenContactPresenter {
    override fun loadContact() {
        OKHttpUtilManager.instance.post(
            "set/get-user-contact",
            null,
            object : HttpResultCallBack<UserContact>() {
                override fun onSuccess(result: UserContact?) {
                    if (result != null) {
                        view.loadContactSuccess(result)
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    if (!TextUtils.isEmpty(msg)) {
                        view.interactionFailed(msg)
                    }
                }
            })
    }

}

/*
 * Reads and writes the user's subscription choices through the subscribe endpoints, and passes
 * loaded SubscribeTag data straight to the view without keeping a copy. Both calls forward a
 * non-empty failure message to interactionFailed and ignore empty ones.
 */
package com.cydanex.meitu.presenter

import android.text.TextUtils
import com.cydanex.meitu.contract.IMySubscribePresenter
import com.cydanex.meitu.contract.IMySubscribeView
import com.cydanex.meitu.model.ResponseResult
import com.cydanex.meitu.model.SubscribeTag
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager

class MySubscribePresenter(private val view: IMySubscribeView) : IMySubscribePresenter {
    override fun loadSubscribeData() {
        OKHttpUtilManager.instance.post(
            "subscribe/get",
            null,
            object : HttpResultCallBack<SubscribeTag>() {
                override fun onSuccess(result: SubscribeTag?) {
                    if (result!=null){
                        view.loadSuccess(result)
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    if (!TextUtils.isEmpty(msg)) {
                        view.interactionFailed(msg)
                    }
                }

            }
        )
    }

    /**
     * The params map is sent as given, with keys chosen by the caller.
     */
    override fun saveSubscribe(params: Map<String, String>) {
        OKHttpUtilManager.instance.post(
            "subscribe/set",
            params,
            object : HttpResultCallBack<ResponseResult>() {
                // saveSuccess fires on any success callback, even one with a null body, whereas
                // loadSubscribeData ignores a null result.
                override fun onSuccess(result: ResponseResult?) {
                    view.saveSuccess()
                }

                override fun onFail(code: Int, msg: String?) {
                    if (!TextUtils.isEmpty(msg)) {
                        view.interactionFailed(msg)
                    }
                }

            }
        )
    }

}

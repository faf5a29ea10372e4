/*
 * Posts the two account-screen requests for the cancel-account view and passes each outcome to it:
 * bind data goes to loadBindInfoSuccess and deletion goes to cancelAccountSuccess. Neither call
 * sends parameters. A failure reaches interactionFailed only when its message is non-empty.
 */
package com.cydanex.meitu.presenter

import android.text.TextUtils
import com.cydanex.meitu.contract.ICancelAccountPresenter
import com.cydanex.meitu.contract.ICancelAccountView
import com.cydanex.meitu.model.BindDataModel
import com.cydanex.meitu.model.ResponseResult
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager

class CancelAccountPresenter(private val view: ICancelAccountView): ICancelAccountPresenter {

    override fun loadBindInfo() {
        OKHttpUtilManager.getInstance().post("set/get-bind-data", null, object : HttpResultCallBack<BindDataModel>(){
            override fun onSuccess(result: BindDataModel?) {
                // A null body on success is dropped silently, so the view gets neither a success
                // nor a failure callback.
                if(null != result){
                    view.loadBindInfoSuccess(result)
                }
            }

            override fun onFail(code: Int, msg: String?) {
                if(!TextUtils.isEmpty(msg)){
                    view.interactionFailed(msg)
                }
            }
        })
    }

    override fun cancelAccount() {
        OKHttpUtilManager.getInstance().post("set/del-user", null, object : HttpResultCallBack<ResponseResult>(){
            override fun onSuccess(result: ResponseResult?) {
                // Deletion counts as done whenever the request succeeds; the parsed body is not
                // read and may be null.
                view.cancelAccountSuccess()
            }

            override fun onFail(code: Int, msg: String?) {
                if(!TextUtils.isEmpty(msg)){
                    view.interactionFailed(msg)
                }
            }
        })
    }

}

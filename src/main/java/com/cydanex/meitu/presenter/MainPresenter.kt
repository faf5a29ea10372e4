/*
 * Requests the main screen's tab icon data, caches the model and hands it to the view.
 * getMainTabModel then lets other code read that cache without making a new request.
 */
package com.cydanex.meitu.presenter

import android.text.TextUtils
import com.cydanex.meitu.contract.IMainPresenter
import com.cydanex.meitu.contract.IMainView
import com.cydanex.meitu.model.MainTabModel
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager

class MainPresenter(private val view: IMainView) : IMainPresenter {
    private lateinit var tabModel: MainTabModel
    override fun loadTabIconData() {
        OKHttpUtilManager.instance.post(
            "site/get-tab-icon",
            null,
            object : HttpResultCallBack<MainTabModel>() {
                override fun onSuccess(result: MainTabModel?) {
                    if (result != null) {
                        tabModel = result
                        view.loadSuccess(tabModel)
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    if (!TextUtils.isEmpty(msg)) {
                        view.interactionFailed(msg)
                    }
                }


            })
    }

    /**
     * Returns null until a non-null result has arrived, since reading an unset lateinit field
     * would throw.
     */
    override fun getMainTabModel(): MainTabModel? {
        return if (::tabModel.isInitialized) tabModel else null
    }

}

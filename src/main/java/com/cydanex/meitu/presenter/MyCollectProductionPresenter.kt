/*
 * Loads the user's collected productions page by page from the user/collect endpoint and gathers
 * them into one list, which the view reads through getCollectionData.
 */
package com.cydanex.meitu.presenter

import android.text.TextUtils
import com.cydanex.meitu.contract.IMyCollectProductionPresenter
import com.cydanex.meitu.contract.IMyCollectProductionView
import com.cydanex.meitu.model.Production
import com.cydanex.meitu.model.ProductionCollectModel
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager

class MyCollectProductionPresenter(private val view: IMyCollectProductionView) :
    IMyCollectProductionPresenter {
    /**
     * Created on first use and shared by loadData and getCollectionData; it changes only in the
     * callback for a non-null result.
     */
    private val datas by lazy {
        mutableListOf<Production>()
    }

    override fun loadData(page: Int) {
        val map = mutableMapOf<String, String>()
        map["page"] = page.toString()
        OKHttpUtilManager.instance.post("user/collect", map,
            object : HttpResultCallBack<ProductionCollectModel>() {

                override fun onSuccess(result: ProductionCollectModel?) {
                    if (result != null) {
                        // A first-page result replaces everything held so far; any other page
                        // number, including 0 or a repeated page, is appended.
                        if (page == 1) {
                            datas.clear()
                        }
                        datas.addAll(result.list)
                        // Passes back the server's page value converted to Int and whether the
                        // returned list was non-empty.
                        view.loadSuccess(result.page.toInt(), result.list.isNotEmpty())
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    if (!TextUtils.isEmpty(msg)) {
                        view.interactionFailed(msg)
                    }
                }

            })
    }

    override fun getCollectionData(): List<Production> {
        return datas
    }
}

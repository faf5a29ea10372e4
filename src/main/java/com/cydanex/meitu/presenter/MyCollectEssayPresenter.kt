/*
 * Pages through the user's collected image-text essays and keeps every loaded page in one list for
 * the view. On each successful load the list is rebuilt for page 1 or extended for later pages,
 * and only then is the view told.
 */
package com.cydanex.meitu.presenter

import android.text.TextUtils
import com.cydanex.meitu.contract.IMyCollectEssayPresenter
import com.cydanex.meitu.contract.IMyCollectEssayView
import com.cydanex.meitu.model.EssayListModel
import com.cydanex.meitu.model.EssayListResultModel
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager

class MyCollectEssayPresenter(private val view: IMyCollectEssayView) : IMyCollectEssayPresenter {
    private val datas by lazy {
        mutableListOf<EssayListModel>()
    }

    override fun loadData(page: Int) {
        val map = mutableMapOf<String, String>()
        map["page"] = page.toString()
        OKHttpUtilManager.instance.post("user/collect-img-text", map,
            object : HttpResultCallBack<EssayListResultModel>() {
                override fun onSuccess(result: EssayListResultModel?) {
                    if (result != null) {
                        // Page 1 means a refresh: loading pages 1, 2 and then 1 again leaves the
                        // list holding page 1, then pages 1 and 2, then only the new page 1.
                        if (1 == page) {
                            datas.clear()
                        }
                        datas.addAll(result.list)
                        // The view gets the page number the server sent back and whether this page
                        // held any items.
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

    /**
     * Returns the live list itself, so its contents change as later pages load.
     */
    override fun getCollectionData(): List<EssayListModel> {
        return datas
    }

}

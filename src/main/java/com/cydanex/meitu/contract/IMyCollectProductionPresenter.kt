/*
 * Paged collected-production presenter: loadData by page, with getCollectionData returning
 * Production items.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter
import com.cydanex.meitu.model.Production

interface IMyCollectProductionPresenter : IBasePresenter {
    fun getCollectionData(): List<Production>
    fun loadData(page: Int)
}

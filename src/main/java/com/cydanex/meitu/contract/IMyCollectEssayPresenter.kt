/*
 * Paged collected-essay presenter: loadData takes a page number, and getCollectionData returns
 * EssayListModel items.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter
import com.cydanex.meitu.model.EssayListModel

interface IMyCollectEssayPresenter : IBasePresenter {
    fun loadData(page: Int)
    fun getCollectionData(): List<EssayListModel>
}

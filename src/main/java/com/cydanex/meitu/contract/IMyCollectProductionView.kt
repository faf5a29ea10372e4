/*
 * Reports a loaded page number and whether more pages exist.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView

interface IMyCollectProductionView : IBaseView {
    fun loadSuccess(page: Int, hasMore: Boolean)
}

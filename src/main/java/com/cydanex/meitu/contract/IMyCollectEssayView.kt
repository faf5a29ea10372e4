/*
 * Reports a loaded page and whether further pages remain.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView

interface IMyCollectEssayView : IBaseView {
    fun loadSuccess(page: Int, hasMore: Boolean)
}

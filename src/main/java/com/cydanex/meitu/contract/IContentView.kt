/*
 * Content view callbacks: hr data loaded, and toUserIdSuccess receiving an id string.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView

interface IContentView : IBaseView {
    fun loadHrDatasSuccess()
    fun toUserIdSuccess(id: String)
}

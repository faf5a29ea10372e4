/*
 * Receives loaded SubscribeTag data and a save-success signal.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView
import com.cydanex.meitu.model.SubscribeTag

interface IMySubscribeView : IBaseView {
    fun loadSuccess(tags: SubscribeTag)
    fun saveSuccess()
}

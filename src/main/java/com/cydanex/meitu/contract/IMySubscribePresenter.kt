/*
 * Subscription presenter: loads subscribe data and saves choices as string params.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter

interface IMySubscribePresenter : IBasePresenter {
    fun loadSubscribeData()
    fun saveSubscribe(params: Map<String, String>)
}

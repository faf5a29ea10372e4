/*
 * Presenter calls for the cancel-account screen: load bind info, cancel account.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter

interface ICancelAccountPresenter : IBasePresenter {
    fun loadBindInfo()
    fun cancelAccount()
}

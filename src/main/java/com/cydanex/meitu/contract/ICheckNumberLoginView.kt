/*
 * Login view callbacks: code sent, three navigation targets, or needBindAccount carrying a key.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView

interface ICheckNumberLoginView : IBaseView {
    fun sendCheckCodeSuccess()
    fun gotoMain()
    fun gotoSubscribe()
    fun gotoFillInfo()
    fun needBindAccount(key: String)
}

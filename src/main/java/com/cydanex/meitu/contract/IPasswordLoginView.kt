/*
 * Password login outcomes: navigate to the main, subscribe or fill-info screens.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView

interface IPasswordLoginView : IBaseView {
    fun gotoMain()
    fun gotoSubscribe()
    fun gotoFillInfo()
}

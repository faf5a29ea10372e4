/*
 * View callbacks for cancel-account results: loaded bind info as a BindDataModel, and cancellation
 * success.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView
import com.cydanex.meitu.model.BindDataModel

interface ICancelAccountView : IBaseView {
    fun loadBindInfoSuccess(info: BindDataModel)
    fun cancelAccountSuccess()
}

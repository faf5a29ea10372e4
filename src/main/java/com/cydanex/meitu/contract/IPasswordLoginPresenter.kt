/*
 * Presenter that logs in with a name and password.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter

interface IPasswordLoginPresenter : IBasePresenter {
    fun login(name: String, password: String)
}

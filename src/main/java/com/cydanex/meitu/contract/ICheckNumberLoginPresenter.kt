/*
 * Phone-and-check-code login presenter, plus sendCheckCode and third-party logins through
 * wxThirdLogin and weiboThirdLogin.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter

interface ICheckNumberLoginPresenter : IBasePresenter {
    fun sendCheckCode(phone: String)
    fun login(phone: String, checkCode: String)
    fun wxThirdLogin(code: String)
    fun weiboThirdLogin(uid: String, name: String, avatar: String)
}

/*
 * Presenter with one call, loadContact, to fetch contact data.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter

interface IOpenContactPresenter : IBasePresenter {
    fun loadContact()
}

/*
 * Main presenter: loadTabIconData fetches tabs, and getMainTabModel may return null.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter
import com.cydanex.meitu.model.MainTabModel

interface IMainPresenter : IBasePresenter {
    fun loadTabIconData()
    fun getMainTabModel(): MainTabModel?
}

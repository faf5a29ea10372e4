/*
 * Main view receives the loaded MainTabModel for its tab icons.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView
import com.cydanex.meitu.model.MainTabModel

interface IMainView : IBaseView {
    fun loadSuccess(tabIcon: MainTabModel)
}

/*
 * User info presenter keyed by InfoType FILL or CHANGE, with region loading, avatar File upload
 * and userInfo.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter
import com.cydanex.meitu.model.UserInfo
import java.io.File

interface IInfoPresenter : IBasePresenter {
    fun loadUserInfo(type: InfoType)
    fun loadRegionData()
    fun save(type: InfoType, params: Map<String, String>)
    fun uploadAvatar(file: File)
    val userInfo: UserInfo
}

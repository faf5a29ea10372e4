/*
 * Presenter for a Production screen: loadHrDatas with getHrDatas and getHrUrl as accessors,
 * categoryInvoketoHrCategory mapping a production and type to a string, share to a SHARE_MEDIA
 * platform, and nickname lookup.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter
import com.cydanex.meitu.model.ContentHr
import com.cydanex.meitu.model.Production
import com.umeng.socialize.bean.SHARE_MEDIA

interface IContentPresenter : IBasePresenter {
    fun loadHrDatas(production: Production,type: Int)
    fun getHrDatas(): List<ContentHr>
    fun getHrUrl(): String?
    fun categoryInvoketoHrCategory(production:Production ,type:Int):String
    fun share(production: Production, platform: SHARE_MEDIA)
    fun nickNameToUserId(name: String)
}

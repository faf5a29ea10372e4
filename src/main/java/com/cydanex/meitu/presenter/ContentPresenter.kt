/*
 * Backs the content screen: it resolves an @-mentioned nickname to a user id, reports shares to
 * the server, and loads extra Hr entries tied to a production's position and location. On success,
 * loadHrDatas fills hrExtraDatas and moreUrl and then calls loadHrDatasSuccess. The view then
 * reads both back through getHrDatas and getHrUrl. categoryInvoketoHrCategory maps a production's
 * category id to a category string, apart from that state.
 */
package com.cydanex.meitu.presenter

import android.text.TextUtils
import com.cydanex.meitu.contract.IContentPresenter
import com.cydanex.meitu.contract.IContentView
import com.cydanex.meitu.model.AtUserId
import com.cydanex.meitu.model.ContentHr
import com.cydanex.meitu.model.ContentHrModel
import com.cydanex.meitu.model.Production
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager
import com.umeng.socialize.bean.SHARE_MEDIA

class ContentPresenter(private val view: IContentView): IContentPresenter {

    /**
     * Set only by a successful loadHrDatas; getHrUrl checks isInitialized, so it is safe to call
     * before any load.
     */
    lateinit var moreUrl: String
    /**
     * Replaced wholesale on each successful load, never appended to across loads.
     */
    private val hrExtraDatas = mutableListOf<ContentHr>()

    override fun nickNameToUserId(name: String) {
        val param = mapOf("n" to name)
        OKHttpUtilManager.getInstance().post("find/unt", param, object : HttpResultCallBack<AtUserId>(){
            override fun onSuccess(result: AtUserId?) {
                if (result != null) {
                    view.toUserIdSuccess(result.uid)
                }
            }

            override fun onFail(code: Int, msg: String?) {
                if(!TextUtils.isEmpty(msg)){
                    view.interactionFailed(msg)
                }
            }
        })
    }

    override fun share(production: Production, platform: SHARE_MEDIA) {
        // Share reports pass no callback, so neither result reaches the view.
        val param = LinkedHashMap<String, String>()
        if(null == production.acinfo){
            param["id"] = production.id
            // Platforms outside the five listed send an empty source string.
            val type = when(platform){
                SHARE_MEDIA.WEIXIN -> "weixin"
                SHARE_MEDIA.WEIXIN_CIRCLE -> "weixin_circle"
                SHARE_MEDIA.SINA -> "weibo"
                SHARE_MEDIA.QQ -> "qq"
                SHARE_MEDIA.QZONE -> "QZONE"
                else -> ""
            }
            param["source"] = type
            OKHttpUtilManager.getInstance().post("notify/send-share", param)
        } else {
            // A production with acinfo is reported on a separate endpoint, with acinfo's id as cid
            // and the production id as wid.
            param["cid"] = production.acinfo!!.id
            param["wid"] = production.id
            OKHttpUtilManager.getInstance().post("activity/share-add", param)
        }
    }

    override fun loadHrDatas(production: Production, type: Int) {
        val param = mapOf(
            "posi" to production.posi,
            "prov" to production.locationProvince,
            "city" to production.locationCity
        )
        OKHttpUtilManager.getInstance().post("site/rcw-odata", param, object : HttpResultCallBack<ContentHrModel>(){
            override fun onSuccess(result: ContentHrModel?) {
                if(null != result){
                    moreUrl = result.url
                    hrExtraDatas.clear()
                    hrExtraDatas.addAll(result.datas)
                    view.loadHrDatasSuccess()
                }
            }

            // Failures are ignored here, so the previous entries and moreUrl stay as they were and
            // the view is not told.
            override fun onFail(code: Int, msg: String?) {
            }
        })
    }

    /**
     * Returns the backing list itself, so callers see the contents of later loads.
     */
    override fun getHrDatas(): List<ContentHr> = hrExtraDatas

    private fun categoryInvoke(cateId: String): String {
        val invokeCate = when(cateId) {
            "1" -> "1000"
            "2" -> "2000"
            "3" -> "3000"
            "11" -> "1000"
            "12" -> "1000"
            "13" -> "5000"
            "14" -> "6000"
            "15" -> "2000"
            "16" -> "3000"
            else -> ""
        }
        return invokeCate
    }

    override fun categoryInvoketoHrCategory(production: Production, type: Int): String {
        // Type 1 maps the production's own categoryId; any other type maps its parentCateId. For
        // example, categoryId "13" yields "ertong", and an unlisted id yields an empty string.
        val cateId = if(1 == type) {
            production.categoryId
        } else {
            production.parentCateId
        }
        return invokeToHrCategory(cateId)
    }

    private fun invokeToHrCategory(cateId: String): String {
        val category = when(cateId) {
            "1" -> "sheying"
            "2" -> "huazhuang"
            "3" -> "shuma"
            "11" -> "sheying"
            "12" -> "sheying"
            "13" -> "ertong"
            "14" -> "hunqing"
            "15" -> "huazhuang"
            "16" -> "shuma"
            else -> ""
        }
        return category
    }

    override fun getHrUrl(): String? = if(this::moreUrl.isInitialized){
        // The from parameter is appended with & when the URL already has a query and with ?&
        // otherwise, e.g. list?a=1 becomes list?a=1&from=tuapp_android and list becomes
        // list?&from=tuapp_android.
        if(moreUrl.contains("?")) "$moreUrl&from=tuapp_android" else "$moreUrl?&from=tuapp_android"
    } else null

}

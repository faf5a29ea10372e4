/*
 * Loads, edits and saves the user's profile through OKHttpUtilManager requests, and each request's
 * HttpResultCallBack forwards the outcome to the view. The InfoType chooses between the fill-info
 * endpoints and the regular info endpoints, for loading and for saving alike. Only loadUserInfo
 * keeps state: it holds the fetched UserInfo, so userInfo may be read only after
 * loadUserInfoSuccess has reached the view. A failure reaches the view only when it carries a
 * non-empty message.
 */
package com.cydanex.meitu.presenter

import android.text.TextUtils
import com.cydanex.meitu.contract.IInfoPresenter
import com.cydanex.meitu.contract.IInfoView
import com.cydanex.meitu.contract.InfoType
import com.cydanex.meitu.model.InfoAvatar
import com.cydanex.meitu.model.Location
import com.cydanex.meitu.model.ResponseResult
import com.cydanex.meitu.model.UserInfo
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager
import java.io.File

class InfoPresenter(private val view: IInfoView) : IInfoPresenter {
    /**
     * Set only from a non-null loadUserInfo result, and a later successful load replaces it.
     */
    private lateinit var mUserInfo: UserInfo
    override fun loadUserInfo(type: InfoType) {
        // FILL reads from the fill-info endpoint and every other InfoType reads the regular info
        // endpoint; no parameters are sent.
        OKHttpUtilManager.instance.post(
            if (type == InfoType.FILL) "set/get-fill-info" else "set/info",
            null,
            object : HttpResultCallBack<UserInfo>() {
                override fun onSuccess(result: UserInfo?) {
                    if (result != null) {
                        mUserInfo = result
                        view.loadUserInfoSuccess()
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    if (!TextUtils.isEmpty(msg)) {
                        view.interactionFailed(msg)
                    }
                }

            }
        )
    }

    override fun loadRegionData() {
        OKHttpUtilManager.instance.post(
            "set/get-region",
            null,
            object : HttpResultCallBack<ArrayList<Location>>() {

                override fun onSuccess(result: ArrayList<Location>?) {
                    if (result != null) {
                        view.setLocations(result)
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    if (!TextUtils.isEmpty(msg)) {
                        view.interactionFailed(msg)
                    }
                }

            }
        )
    }

    /**
     * Uploads the file under the field name files with no extra parameters, and hands the returned
     * avatarUrl to the view without storing it here.
     */
    override fun uploadAvatar(file: File) {
        OKHttpUtilManager.instance.uploadFile(
            "set/avatar",
            "files",
            file,
            null,
            object : HttpResultCallBack<InfoAvatar>() {
                override fun onSuccess(result: InfoAvatar?) {
                    if (result != null) {
                        view.uploadSuccess(result.avatarUrl)
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    if (!TextUtils.isEmpty(msg)) {
                        view.interactionFailed(msg)
                    }
                }

            }
        )
    }

    override fun save(type: InfoType, params: Map<String, String>) {
        OKHttpUtilManager.instance.post(
            if (type == InfoType.FILL) "set/set-fill-info" else "set/set-info",
            params,
            object : HttpResultCallBack<ResponseResult>() {
                // Unlike the load calls, this reports success even when the result is null, so
                // saveSuccess does not depend on the response body.
                override fun onSuccess(result: ResponseResult?) {
                    view.saveSuccess()
                }

                override fun onFail(code: Int, msg: String?) {
                    if (!TextUtils.isEmpty(msg)) {
                        view.interactionFailed(msg)
                    }
                }

            }
        )
    }

    /**
     * Reading this before a successful loadUserInfo throws, because the lateinit backing field is
     * still unset.
     */
    override val userInfo: UserInfo
        get() = mUserInfo
}

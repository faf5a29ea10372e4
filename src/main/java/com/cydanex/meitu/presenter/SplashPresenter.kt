/*
 * Handles the splash screen's network calls for an ISplashView: it loads a splash image sized to
 * the screen, refreshes the session token and reports a launch. Each method gets the shared
 * OKHttpUtilManager instance and posts to its own endpoint. Each passes an anonymous
 * HttpResultCallBack, and only these callbacks talk to the view. When a token refresh fails, the
 * stored "session" preference and ApplicationConst.session are both cleared before the view is
 * told. Launch statistics ignore both outcomes.
 */
package com.cydanex.meitu.presenter

import android.content.Context
import com.cydanex.meitu.application.MyApp
import com.cydanex.meitu.base.ApplicationConst
import com.cydanex.meitu.contract.ISplashPresenter
import com.cydanex.meitu.contract.ISplashView
import com.cydanex.meitu.model.ResponseResult
import com.cydanex.meitu.model.SplashImgModel
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager
import com.cydanex.meitu.util.SharedPreferencesHelper

class SplashPresenter(private val view: ISplashView) : ISplashPresenter {

    override fun loadSplashImg(width: Int, height: Int) {

        // Both sizes are sent as strings, so 1080 by 1920 becomes "1080" and "1920".
        val params = mapOf(
            "width" to width.toString(),
            "height" to height.toString()
        )

        val mOKHttpUtilManager = OKHttpUtilManager.getInstance()
        mOKHttpUtilManager.post("site/splash-screen-new-more", params,
            object : HttpResultCallBack<SplashImgModel>() {
                override fun onSuccess(result: SplashImgModel?) {
                    // A null result is treated as a success with nothing to show, so the view gets
                    // its own callback instead of the failure one.
                    if (result == null) {
                        view.loadImgSuccessWithNoImg()
                    } else {
                        view.loadImgSuccess(result)
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    // The code and message are dropped; the view only learns that loading failed.
                    view.loadSplashImgFailed()
                }
            })
    }

    override fun refreshToken() {

        val mOKHttpUtilManager = OKHttpUtilManager.getInstance()
        // No parameters are sent, and success needs no action.
        mOKHttpUtilManager.post("set/refer-uc-token", null,
            object : HttpResultCallBack<ResponseResult>() {
                override fun onSuccess(result: ResponseResult?) {
                }

                override fun onFail(code: Int, msg: String?) {
                    // The saved session and the in-memory copy are both cleared before the view is
                    // notified, so the view sees no session wherever it looks.
                    SharedPreferencesHelper.getInstance(MyApp.getMyApplication() as Context).putStringValue("session", "")
                    ApplicationConst.session = null
                    view.refreshTokenFailed()
                }
            })
    }

    override fun launchStatistics() {
        val mOKHttpUtilManager = OKHttpUtilManager.getInstance()
        // No parameters are sent; neither outcome affects the view.
        mOKHttpUtilManager.post("site/last-startup", null,
            object : HttpResultCallBack<ResponseResult>() {
                override fun onSuccess(result: ResponseResult?) {
                }

                override fun onFail(code: Int, msg: String?) {
                }
            })
    }
}

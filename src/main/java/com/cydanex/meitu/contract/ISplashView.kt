/*
 * Splash view outcomes: image loaded, loaded with no image, load failed, or token refresh failed.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView
import com.cydanex.meitu.model.SplashImgModel

interface ISplashView : IBaseView {
    fun loadImgSuccessWithNoImg()
    fun loadSplashImgFailed()
    fun loadImgSuccess(model: SplashImgModel)
    fun refreshTokenFailed()
}

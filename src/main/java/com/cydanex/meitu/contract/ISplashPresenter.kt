/*
 * Splash presenter: sized splash image loading, token refresh and launch statistics.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBasePresenter

interface ISplashPresenter : IBasePresenter {
    fun loadSplashImg(width: Int, height: Int)
    fun refreshToken()
    fun launchStatistics()
}

/*
 * Logs in with a username and password, then stores the returned Session, registers the device
 * with JPush and picks the next screen for the view. The Session is written to SharedPreferences
 * as JSON and to ApplicationConst before any navigation, so the next screen can read it.
 */
package com.cydanex.meitu.presenter

import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.cydanex.meitu.application.MyApp
import com.cydanex.meitu.base.ApplicationConst
import com.cydanex.meitu.contract.IPasswordLoginPresenter
import com.cydanex.meitu.contract.IPasswordLoginView
import com.cydanex.meitu.model.Session
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager
import com.cydanex.meitu.util.SharedPreferencesHelper

class PasswordLoginPresenter(private val view: IPasswordLoginView) : IPasswordLoginPresenter {
    override fun login(name: String, password: String) {
        val map = mutableMapOf<String, String>()
        map["username"] = name
        map["password"] = password
        OKHttpUtilManager.instance.post("site/login", map, object : HttpResultCallBack<Session>() {
            override fun onSuccess(result: Session?) {
                if (result != null) {
                    SharedPreferencesHelper.getInstance(MyApp.getMyApplication())
                        .putStringValue("session", GsonUtil.toJson(result))
                    ApplicationConst.session = result
                    JPushInterface.setAlias(MyApp.getMyApplication(), 0, result.uid)
                    // The tags are copied into a set, which drops duplicates, and setTags is
                    // skipped when the list is null or empty.
                    val tags = result.tags
                    if (tags != null) {
                        val set = mutableSetOf<String>()
                        for (item in tags) {
                            set.add(item)
                        }
                        if (set.isNotEmpty()) {
                            JPushInterface.setTags(MyApp.getMyApplication(), 0, set)
                        }
                    }
                    val fillInfo = result.fillInfo
                    // fillInfo takes priority over the subscription flag, so a user who must fill
                    // in info goes there even if already subscribed.
                    if (fillInfo) {
                        view.gotoFillInfo()
                    } else {
                        // Only an isSubscribe of exactly 1 leads to the main screen; any other
                        // value, such as 0 or 2, becomes 0 and opens the subscribe screen.
                        val subscribe = if (1 == result.isSubscribe) 1 else 0
                        if (subscribe == 1) {
                            view.gotoMain()
                        } else if (subscribe == 0) {
                            view.gotoSubscribe()
                        }
                    }
                }
            }

            override fun onFail(code: Int, msg: String?) {
                if (!TextUtils.isEmpty(msg)) {
                    view.interactionFailed(msg)
                }
            }


        })
    }

}

/*
 * Drives the phone-code and third-party login screens: it posts the SMS code request, the code
 * login, or a WeChat or Weibo login, then turns the server reply into a Session. A successful
 * login stores that session as JSON in shared preferences under "session" and sets it as
 * ApplicationConst.session. It then registers the push alias and tags with JPush, and only after
 * that tells the view where to go. Code login and third-party login each repeat that sequence, so
 * any change to it must be made in both places. Failures reach the view only when they carry a
 * non-empty message.
 */
package com.cydanex.meitu.presenter

import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.cydanex.meitu.application.MyApp
import com.cydanex.meitu.base.ApplicationConst
import com.cydanex.meitu.contract.ICheckNumberLoginPresenter
import com.cydanex.meitu.contract.ICheckNumberLoginView
import com.cydanex.meitu.model.ResponseResult
import com.cydanex.meitu.model.Session
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.HttpResultCallBack
import com.cydanex.meitu.util.OKHttpUtilManager
import com.cydanex.meitu.util.SharedPreferencesHelper

class CheckNumberLoginPresenter(private val view: ICheckNumberLoginView):ICheckNumberLoginPresenter {

    override fun sendCheckCode(phone: String) {
        val param = mapOf("mobile" to phone)
        OKHttpUtilManager.getInstance().post("site/sms-code", param, object : HttpResultCallBack<ResponseResult>(){

            override fun onSuccess(result: ResponseResult?) {
                // Success is reported without looking at the response body.
                view.sendCheckCodeSuccess()
            }

            override fun onFail(code: Int, msg: String?) {
                // An empty or null error message leaves the view with no callback at all.
                if(!TextUtils.isEmpty(msg)){
                    view.interactionFailed(msg)
                }
            }
        })

    }

    override fun login(phone: String, checkCode: String) {
        // The SMS code is sent as the password field of the login request.
        val param = mapOf(
            "username" to phone,
            "password" to checkCode
        )
        OKHttpUtilManager.getInstance().post("site/mobile-login", param, object : HttpResultCallBack<Session>(){
            override fun onSuccess(session: Session?) {
                if(null != session){
                    //登录成功后将session保存到本地
                    SharedPreferencesHelper.getInstance(MyApp.getMyApplication()).putStringValue("session", GsonUtil.toJson(session))
                    ApplicationConst.session = session
                    //设置别名，收取推送消息
                    JPushInterface.setAlias(MyApp.getMyApplication(), 0, session.uid)
                    session.tags?.let {
                        // Copying the tags into a set drops duplicates, e.g. tags [a, a, b] become
                        // {a, b}; setTags is skipped when the set is empty.
                        val tagSet = mutableSetOf<String>()
                        for (tag in it){
                            tagSet.add(tag)
                        }
                        if(tagSet.isNotEmpty()){
                            JPushInterface.setTags(MyApp.getMyApplication(), 0, tagSet)
                        }
                    }

                    // Routing: fillInfo true goes to gotoFillInfo only; otherwise isSubscribe
                    // equal to 1 goes to gotoMain, and any other value, e.g. 0, goes to
                    // gotoSubscribe.
                    session.fillInfo.let {
                        if(it){
                            view.gotoFillInfo()
                        }
                    }
                    if(!session.fillInfo){
                        val isSubscribe = 1 == session.isSubscribe
                        if(isSubscribe){
                            view.gotoMain()
                        } else if(!isSubscribe){
                            view.gotoSubscribe()
                        }
                    }
                }
            }

            override fun onFail(code: Int, msg: String?) {
                if(!TextUtils.isEmpty(msg)){
                    view.interactionFailed(msg)
                }
            }
        })
    }

    override fun wxThirdLogin(code: String) {
        val param = mapOf(
            "code" to code,
            "type" to "weixin"
        )
        thirdLogin(param)
    }

    override fun weiboThirdLogin(uid: String, name: String, avatar: String) {
        val param = mapOf(
            "openid" to uid,
            "unionid" to uid,
            "name" to name,
            "type" to "weibo",
            "avatar" to avatar
        )
        thirdLogin(param)
    }

    private fun thirdLogin(param: Map<String, String>) {
        OKHttpUtilManager.getInstance().post("site/login-third-party-new", param, object : HttpResultCallBack<Map<String, Any>>(){

            override fun onSuccess(result: Map<String, Any>?) {
                if(null != result){
                    // The reply is an untyped map. A "bdkey" entry wins over "accessToken" and
                    // means the account must be bound first. A map with neither key leads to no
                    // view callback.
                    if(result.containsKey("bdkey")) {
                        //未绑定过，需手动绑定账号
                        view.needBindAccount(result["bdkey"].toString())
                    } else if(result.containsKey("accessToken")) {
                        // The map is converted into a Session through GsonUtil, then goes through
                        // the same store, push registration and routing steps used by login.
                        val session = GsonUtil.fromJson<Session>(result, Session::class.java)
                        SharedPreferencesHelper.getInstance(MyApp.getMyApplication()).putStringValue("session", GsonUtil.toJson(session))
                        ApplicationConst.session = session
                        //设置别名，收取推送消息
                        JPushInterface.setAlias(MyApp.getMyApplication(), 0, session.uid)
                        session.tags?.let {
                            val tagSet = mutableSetOf<String>()
                            for (tag in it){
                                tagSet.add(tag)
                            }
                            if(tagSet.isNotEmpty()){
                                JPushInterface.setTags(MyApp.getMyApplication(), 0, tagSet)
                            }
                        }

                        session.fillInfo.let {
                            if(it){
                                view.gotoFillInfo()
                            }
                        }
                        if(!session.fillInfo){
                            val isSubscribe = 1 == session.isSubscribe
                            if(isSubscribe){
                                view.gotoMain()
                            } else if(!isSubscribe){
                                view.gotoSubscribe()
                            }
                        }
                    }
                }
            }

            override fun onFail(code: Int, msg: String?) {
                if(!TextUtils.isEmpty(msg)){
                    view.interactionFailed(msg)
                }
            }
        })
    }

}

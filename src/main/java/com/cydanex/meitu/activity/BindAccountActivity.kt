/*
 * Binds a phone number to an account identified by a key handed in by the caller, using an SMS
 * verification code. The code button posts the mobile number to the SMS endpoint, and the bind
 * button posts number, code and key. Both requests report back through MyHandler, which either
 * starts a 60-second countdown on the code button or, on a bind reply, decodes the session, stores
 * it, registers the push alias and any tags, and opens the next screen. The bind button is enabled
 * only while both fields hold text, and show() launches the screen for result.
 */
package com.cydanex.meitu.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.jpush.android.api.JPushInterface
import com.cydanex.meitu.R
import com.cydanex.meitu.base.ApplicationConst
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.base.BaseObject
import com.cydanex.meitu.model.Session
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.HGToast
import com.cydanex.meitu.util.MyLog
import com.cydanex.meitu.util.OKHttpUtils
import com.cydanex.meitu.util.RSAUtil
import com.cydanex.meitu.util.SharedPreferencesHelper
import com.cydanex.meitu.view.OnMultiClickListener
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.LinkedHashSet

class BindAccountActivity : BaseActivity(), TextWatcher {

    lateinit var mHandler: Handler

    lateinit var nameEt: EditText
    lateinit var checkNumEt: EditText
    lateinit var checkNumTv: TextView
    lateinit var loginBtn: Button

    lateinit var timer: CountDownTimer

    lateinit var protocolTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_account)
        setTitle("")

        // The handler must exist before any request is posted, and the timer runs for 60000 ms in
        // 1000 ms ticks.
        mHandler = MyHandler(this)
        timer = TimeCount(60 * 1000, 1000)
        initViews()

    }

    override fun onDestroy() {
        // Stops the countdown so its ticks no longer update views of the destroyed screen.
        timer.cancel()
        super.onDestroy()
    }

    private fun initViews() {
        nameEt = findViewById(R.id.et_name)
        checkNumEt = findViewById(R.id.et_checknum)
        checkNumTv = findViewById(R.id.tv_checknum)
        loginBtn = findViewById(R.id.btn_login)
        protocolTv = findViewById(R.id.tv_protocol)

        nameEt.addTextChangedListener(this)
        checkNumEt.addTextChangedListener(this)
        loginBtn.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                login()
            }
        })
        checkNumTv.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                checkCode()
            }
        })
        protocolTv.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                ProtocolActivity.show(this@BindAccountActivity)
            }
        })
    }

    /**
     * Only a non-empty number is sent; the reply arrives tagged SMSCODETAG, which makes the
     * handler start the countdown.
     */
    private fun checkCode() {
        if (TextUtils.isEmpty(nameEt.text)) {
            HGToast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
        } else {
            val params = HashMap<String, String>()
            params.put("mobile", nameEt.text.toString())

            val utils = OKHttpUtils("site/sms-code", SMSCODETAG, params)
            utils.postRequest(mHandler)
        }
    }

    private fun login() {
        if (TextUtils.isEmpty(nameEt.text)) {
            HGToast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
        } else if (TextUtils.isEmpty(checkNumEt.text)) {
            HGToast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
        } else {
            val params = HashMap<String, String>()
            params["mobile"] = nameEt.text.toString()
            params["code"] = checkNumEt.text.toString()

            // The !! throws if the launching intent lacks the extra; show() always supplies it.
            val key = intent.getStringExtra("key")!!
            params["bdkey"] = key

            val utils = OKHttpUtils("site/third-party-bind", LOGINTAG, params)
            utils.postRequest(mHandler)

            // The handler hides the dialog on an error message (-1) or when it processes a String
            // bind reply.
            showProgressDialog()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Recomputed on every edit of either field, so the button is enabled only when both are
     * non-empty.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        loginBtn.isEnabled = !nameEt.text.isNullOrEmpty() && !checkNumEt.text.isNullOrEmpty()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * Holds the screen weakly so a queued reply does not keep a finished activity in memory; each
     * branch therefore tolerates a null activity.
     */
    private class MyHandler(activity: BindAccountActivity) : Handler() {
        private val mActivity: WeakReference<BindAccountActivity>

        init {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message?) {
            val activity = mActivity.get()

            // Code -1 carries an optional error text in obj, which is shown as a toast when
            // non-empty.
            when (msg?.what) {
                -1 -> {
                    val errmesage = msg.obj
                    if (!TextUtils.isEmpty(errmesage as? String)) {
                        HGToast.makeText(activity, errmesage as String, Toast.LENGTH_SHORT).show()
                    }

                    activity?.hideProgressDialog()
                }
                SMSCODETAG -> {
                    activity?.timer?.start()
                }
                LOGINTAG -> {

                    val baseObject = msg.obj as BaseObject
                    // Only a String payload is handled. It is decoded with RSAUtil.segDecode,
                    // parsed into Session, saved under the preference key "session" and set as
                    // ApplicationConst.session, in that order.
                    if (baseObject.data is String) {
                        try {

                            val strData = baseObject.data as String
                            val decodeStr: String
                            decodeStr = RSAUtil.segDecode(strData)
                            val session: Session
                            session = GsonUtil.fromJson(decodeStr, Session::class.java)

                            SharedPreferencesHelper.getInstance(activity)
                                    .putStringValue("session", decodeStr)
                            ApplicationConst.session = session

                            // 注册极光推送
                            JPushInterface.setAlias(activity, 0, session.uid)

                            // Tags are copied into a LinkedHashSet, which drops duplicates and
                            // keeps their order, so [a, b, a] becomes {a, b}; push tags are set
                            // only if the set is non-empty.
                            val tags = session.tags
                            if (tags != null) {
                                val tagSet = LinkedHashSet<String>()
                                for (string in tags) {
                                    tagSet.add(string)
                                }
                                if (!tagSet.isEmpty()) {
                                    JPushInterface.setTags(activity, 0, tagSet)
                                }
                            }
                            activity?.hideProgressDialog()

                            // Routing checks fillInfo first, then isSubscribe == 1 for the main
                            // screen, and otherwise opens the subscribe screen; each path sets
                            // RESULT_OK before the screen finishes.
                            if (session.fillInfo) {
                                if (activity != null) {
                                    FillInfoActivity.show(activity, false)
                                    activity.setResult(RESULT_OK)
                                }
                            } else if (1 == session.isSubscribe) {
                                // 跳转首页
                                MainActivity.show(activity)
                                activity?.setResult(RESULT_OK)

                            } else {
                                // 跳转订阅
                                SubscribeActivity.show(activity)
                                activity?.setResult(RESULT_OK)

                            }
                            activity?.finish()

                        } catch (e: Exception) {
                            // Any failure in decoding, parsing or the steps after it is logged and
                            // reported to the user as a failed login.
                            MyLog.e("解密失败", e.message)
                            activity?.hideProgressDialog()
                            HGToast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show()
                        }

                    }
                }
            }
        }
    }

    /**
     * Inner so it can reach checkNumTv. onTick disables the button and shows whole seconds left,
     * so 42500 ms gives 42 and the label "42S"; onFinish restores the original label and
     * re-enables the button.
     */
    private inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            checkNumTv.isEnabled = true
            checkNumTv.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            checkNumTv.isEnabled = false
            checkNumTv.text = (millisUntilFinished / 1000).toString() + "S"
        }
    }

    companion object {
        /**
         * LOGINTAG is both the handler's bind-reply code and the request code used by show();
         * SMSCODETAG differs from it and from -1 so the handler can tell replies apart.
         */
        private const val LOGINTAG = 1000

        private const val SMSCODETAG = 1001

        @JvmStatic
        fun show(activity: Activity, key: String) {
            val intent = Intent(activity, BindAccountActivity::class.java)
            // The key passed here is the bdkey that login() sends.
            intent.putExtra("key", key)
            activity.startActivityForResult(intent, LOGINTAG)
        }
    }
}

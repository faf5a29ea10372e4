/*
 * Shows the bound username and mobile of the current account and lets the user delete the account
 * after a confirmation dialog. onCreate registers mReceiver for the page-finish action, shows a
 * progress dialog and asks the presenter to load bind info; the presenter reports back through the
 * ICancelAccountView callbacks. On successful cancellation the activity clears the session in
 * memory and in preferences, removes the push alias and tags, broadcasts the page-finish action
 * and opens the login screen. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.cydanex.meitu.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.cydanex.meitu.R
import com.cydanex.meitu.base.ApplicationConst
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.contract.ICancelAccountPresenter
import com.cydanex.meitu.contract.ICancelAccountView
import com.cydanex.meitu.model.BindDataModel
import com.cydanex.meitu.presenter.CancelAccountPresenter
import com.cydanex.meitu.receiver.FinishPageReceiver
import com.cydanex.meitu.util.SharedPreferencesHelper
import com.cydanex.meitu.view.MyAlertDialog

/**
 * 注销账号
 */
class CancelAccountActivity : BaseActivity(), ICancelAccountView {


    /**
     * Built lazily on first use in onCreate, with this activity passed as the view that receives
     * the results.
     */
    private val mPresenter: ICancelAccountPresenter by lazy { CancelAccountPresenter(this) }
    private val mReceiver by lazy { FinishPageReceiver(this) }

    private lateinit var accountTv: TextView
    private lateinit var phoneTv: TextView
    private lateinit var cancelBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_account)
        this.setTitle("注销账号")
        // Registration here must stay paired with unregisterReceiver in onDestroy; otherwise
        // Android reports a leaked receiver when the activity is destroyed.
        registerReceiver(mReceiver, IntentFilter("com.cydanex.meitu.action_page_finish"))
        setupView()
        // The progress dialog stays up until loadBindInfoSuccess hides it.
        showProgressDialog()
        mPresenter.loadBindInfo()
    }


    private fun setupView() {
        initViews()
        cancelBtn.setOnClickListener {
            MyAlertDialog(this, "是否注销账号？", "再想想", "注销", object : MyAlertDialog.MyAlertDialogListener {
                override fun confirmOnClick() {
                    // Hidden again in cancelAccountSuccess.
                    showProgressDialog()
                    mPresenter.cancelAccount()
                }

                override fun cancelOnClick() {
                }

            }).showInstance()
        }
    }

    private fun initViews() {
        accountTv = this.findViewById(R.id.tv_account)
        phoneTv = this.findViewById(R.id.tv_phone)
        cancelBtn = this.findViewById(R.id.btn_cancel_account)
    }

    override fun loadBindInfoSuccess(info: BindDataModel) {
        hideProgressDialog()
        accountTv.text = info.username
        phoneTv.text = info.mobile
    }

    override fun cancelAccountSuccess() {
        hideProgressDialog()
        val ctx = this
        // The in-memory session is cleared, and the persisted copy is overwritten with an empty
        // string.
        ApplicationConst.session = null
        SharedPreferencesHelper.getInstance(ctx).putStringValue(
            "session",
            ""
        )
        // 清空全部极光标签和别名
        JPushInterface.deleteAlias(ctx, 0)
        JPushInterface.cleanTags(ctx, 0)
        // Sends the same action that mReceiver listens for, so every registered receiver,
        // including this activity's own, gets it before the login screen opens.
        sendBroadcast(Intent("com.cydanex.meitu.action_page_finish"))
        LoginActivity.show(ctx)
    }

    override fun onDestroy() {
        unregisterReceiver(mReceiver)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun show(ctx: Context) {
            ctx.startActivity(Intent(ctx, CancelAccountActivity::class.java))
        }
    }

}

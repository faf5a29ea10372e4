package com.cydanex.meitu.base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.cydanex.meitu.R
import com.cydanex.meitu.application.MyApp
import com.cydanex.meitu.extension.toast
import com.cydanex.meitu.view.MyProgressDialog
import com.jaeger.library.StatusBarUtil
import com.umeng.analytics.MobclickAgent

/**
 * Registers itself with the application on create and removes itself on destroy.
 */
open class BaseActivity1 : AppCompatActivity(), IBaseView {

    /**
     * Looked up on first use, so the content view must already be set and contain R.id.toolbar.
     */
    protected val mToolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private lateinit var progressDialog: MyProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightMode(this)
        MyApp.getMyApplication().addActivity(this)
    }

    /**
     * The built-in title is hidden because the title is shown by the toolbar's own TextView.
     */
    protected fun setTitle(title:String){
        val toolbar_title = mToolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar_title.setText(title)
        setSupportActionBar(mToolbar)
        val actionBar = supportActionBar
        actionBar?.run {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * 显示进度框
     */
    fun showProgressDialog() {
        // The dialog is built on first show; hiding before then does nothing.
        if (!this::progressDialog.isInitialized) {
            initProgressDialog()
        }
        if (!progressDialog.isShowing) progressDialog.show()
    }

    /**
     * 隐藏进度框
     */
    fun hideProgressDialog() {
        if (!this::progressDialog.isInitialized) return
        if (progressDialog.isShowing) progressDialog.dismiss()
    }

    /**
     * 初始化进度款
     */
    private fun initProgressDialog() {
        progressDialog = MyProgressDialog(this)
    }

    override fun onResume() {
        super.onResume()
        // Page start and end are paired across onResume and onPause, keyed by class name.
        MobclickAgent.onPageStart(javaClass.name)
        //友盟统计--（页面）
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.name)
        MobclickAgent.onPause(this)
    }
    override fun onDestroy() {
        // Dismissed before the activity is destroyed so its window does not outlive it.
        hideProgressDialog()
        MyApp.getMyApplication().removeActivity(this)
        super.onDestroy()
    }

    override fun interactionFailed(msg: String?) {
        hideProgressDialog()
        // A null message only hides the dialog.
        if (msg != null) {
            toast(msg)
        }
    }
}

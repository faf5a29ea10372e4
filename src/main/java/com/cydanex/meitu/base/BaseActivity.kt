/*
 * Base activity that gives subclasses shared lifecycle wiring. On create it sets a light status
 * bar and registers with the application's activity list and with EventBus; on destroy it
 * dismisses any progress dialog and undoes both registrations. Resume and pause report page start,
 * page end and the session to Umeng analytics. One progress dialog is built lazily on first show
 * and reused after that. setTitle depends on mToolbar having been set by setContentView first.
 */
package com.cydanex.meitu.base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.cydanex.meitu.R
import com.cydanex.meitu.application.MyApp
import com.cydanex.meitu.extension.toast
import com.cydanex.meitu.util.MessageEvent
import com.cydanex.meitu.view.MyProgressDialog
import com.jaeger.library.StatusBarUtil
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself with the application and with EventBus on create, and removes itself on destroy.
 */
open class BaseActivity : AppCompatActivity(), IBaseView {

    /**
     * Looked up when the content view is set, so that layout must contain R.id.toolbar.
     */
    protected lateinit var mToolbar: Toolbar
    protected lateinit var toolbar_title: TextView
    private lateinit var progressDialog: MyProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightMode(this)
        MyApp.getMyApplication().addActivity(this)
        // EventBus rejects a subscriber class that has no @Subscribe methods, so the empty
        // onMessageEvent below is what makes this register call valid for every subclass.
        EventBus.getDefault().register(this)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Only this Int overload of setContentView looks up the toolbar, so the View-based
        // overloads leave mToolbar unset.
        findViewById<Toolbar>(R.id.toolbar)?.let { mToolbar = it }
    }

    /**
     * Subclasses override this to react to events posted on EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent?) {
    }

    /**
     * Must run after setContentView. The toolbar layout must also contain R.id.toolbar_title,
     * because the built-in title is turned off and only that TextView shows the text.
     */
    protected fun setTitle(title:String){
        toolbar_title = mToolbar.findViewById<TextView>(R.id.toolbar_title)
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
        // The dialog is built on the first call only, and later calls reuse the same instance.
        if (!this::progressDialog.isInitialized) {
            initProgressDialog()
        }
        if (!progressDialog.isShowing) progressDialog.show()
    }

    /**
     * 隐藏进度框
     */
    fun hideProgressDialog() {
        // Calling this before any show returns at once without creating a dialog.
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
        // The page name is the runtime class name, so each subclass is reported as its own page.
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
        // The dialog is dismissed before the activity goes away so that its window is not leaked.
        hideProgressDialog()
        MyApp.getMyApplication().removeActivity(this)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * A null message only hides the dialog and shows no toast.
     */
    override fun interactionFailed(msg: String?) {
        hideProgressDialog()
        if (msg != null) {
            toast(msg)
        }
    }
}

/*
 * Base fragment with the same lazy progress dialog and failure handling as BaseActivity. It also
 * stores one optional RequestCallback that other code can set and read. The dialog is built from
 * the fragment's context at the time of the first show.
 */
package com.cydanex.meitu.base

import androidx.fragment.app.Fragment
import com.cydanex.meitu.extension.toast
import com.cydanex.meitu.view.MyProgressDialog

open  class BaseFragment : Fragment(), IBaseView {
    private lateinit var progressDialog: MyProgressDialog

    /**
     * 显示进度框
     */
    fun showProgressDialog() {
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
        // context is null while the fragment is detached, and in that case no dialog is assigned.
        context?.let {
            progressDialog = MyProgressDialog(it)
        }
    }

    override fun onDestroy() {
        hideProgressDialog()
        super.onDestroy()
    }

    override fun interactionFailed(msg: String?) {
        hideProgressDialog()
        // The local copy lets the null check smart-cast, because the context getter could return a
        // different value on each read.
        val context = context
        if (context != null && msg != null) {
            context.toast(msg)
        }

    }

    private var requestCallback : RequestCallback? = null

    open fun getRequestCallback(): RequestCallback? {
        return requestCallback
    }

    open fun setRequestCallback(requestCallback: RequestCallback?) {
        this.requestCallback = requestCallback
    }

    /**
     * Delegates to setRequestCallback, so a subclass overriding either one changes what gets
     * stored.
     */
    open fun initRequestCallback(requestCallback: RequestCallback?) {
        setRequestCallback(requestCallback)
    }

    /**
     * Comment-related actions sent back to the fragment; five of the six take an optional string
     * payload, and delComment takes none.
     */
    open interface RequestCallback {
        abstract fun loadCommentData(decodeStr: String?)
        abstract fun atNickName(name: String?)
        abstract fun addCommentCall(decodeStr: String?)
        abstract fun commentModelTag(decodeStr: String?)
        abstract fun delComment()
        abstract fun loadMoreComment(decodeStr: String?)
    }
}

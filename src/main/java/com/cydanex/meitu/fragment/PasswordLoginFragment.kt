/*
 * Shows the password login screen and drives its login flow. Text watchers keep the login button's
 * state in step with the fields. A click validates both fields, shows a progress dialog and passes
 * the credentials to a presenter. The presenter answers through one of three navigation callbacks,
 * each of which opens the next screen, hides the dialog and finishes the host activity.
 */
package com.cydanex.meitu.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.cydanex.meitu.R
import com.cydanex.meitu.activity.FillInfoActivity
import com.cydanex.meitu.activity.LoginActivity
import com.cydanex.meitu.activity.MainActivity
import com.cydanex.meitu.activity.SubscribeActivity
import com.cydanex.meitu.activity.VerifyPhoneActivity
import com.cydanex.meitu.base.BaseFragment
import com.cydanex.meitu.contract.IPasswordLoginPresenter
import com.cydanex.meitu.contract.IPasswordLoginView
import com.cydanex.meitu.presenter.PasswordLoginPresenter
import com.cydanex.meitu.util.HGToast

class PasswordLoginFragment : BaseFragment(), View.OnClickListener, IPasswordLoginView {
    /**
     * Built on first use, which is the first login attempt that passes validation; it receives
     * this fragment as its view.
     */
    private val presenter: IPasswordLoginPresenter by lazy { PasswordLoginPresenter(this) }
    private lateinit var nameEt: EditText
    private lateinit var passwordEt: EditText
    private lateinit var loginBtn: Button
    private lateinit var changeBtn: Button
    private lateinit var forgetTv: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_passwordlogin, container, false)
        // Must run before addListener, because the listeners use the lateinit view fields and
        // would throw if these were still unset.
        initViews(view)
        addListener()
        return view
    }

    private fun initViews(view: View) {
        nameEt = view.findViewById(R.id.et_name)
        passwordEt = view.findViewById(R.id.et_password)
        loginBtn = view.findViewById(R.id.btn_login)
        changeBtn = view.findViewById(R.id.btn_changeMethod)
        forgetTv = view.findViewById(R.id.tv_forget)
    }

    protected fun addListener() {
        loginBtn.setOnClickListener(this)
        changeBtn.setOnClickListener(this)
        forgetTv.setOnClickListener(this)
        // The login button is enabled only when both name and password are filled in
        nameEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Reads both fields rather than s, so an edit in either field sees the other's
                // current state; for example, typing a name while the password is empty keeps the
                // button disabled. Until a field is edited, the button keeps the state the layout
                // gives it.
                loginBtn.isEnabled = (!passwordEt.text.isNullOrEmpty() && !nameEt.text.isNullOrEmpty())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        passwordEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                loginBtn.isEnabled = (!passwordEt.text.isNullOrEmpty() && !nameEt.text.isNullOrEmpty())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_login -> login()
            // Asks the host to switch login method with argument 0; the cast and !! throw if the
            // fragment is detached or hosted by another activity type.
            R.id.btn_changeMethod -> (activity as LoginActivity?)!!.changeMyLoginMethod(0)
            R.id.tv_forget -> VerifyPhoneActivity.show(activity, VerifyPhoneActivity.VERIFY.FINDPASS)
            else -> {
            }
        }
    }

    /**
     * Called by the presenter; like the other two callbacks, it does nothing when the fragment has
     * no activity.
     */
    override fun gotoFillInfo() {
        activity?.also {
            FillInfoActivity.show(it, false)
            hideProgressDialog()
            it.finish()
        }
    }

    override fun gotoMain() {
        activity?.also {
            MainActivity.show(it)
            hideProgressDialog()
            it.finish()
        }
    }

    override fun gotoSubscribe() {
        activity?.also {
            SubscribeActivity.show(it)
            hideProgressDialog()
            it.finish()
        }
    }

    private fun login() {
        activity?.also {
            // The name is checked first, so with both fields empty only the name message is shown.
            if (nameEt.text.isNullOrEmpty()) {
                HGToast.makeText(it, "请输入用户名", Toast.LENGTH_SHORT).show()
            } else if (passwordEt.text.isNullOrEmpty()) {
                HGToast.makeText(it, "请输入密码", Toast.LENGTH_SHORT).show()
            } else {
                // The dialog stays up until a navigation callback hides it.
                showProgressDialog()
                presenter.login(nameEt.text.toString(), passwordEt.text.toString())
            }
        }
    }
}

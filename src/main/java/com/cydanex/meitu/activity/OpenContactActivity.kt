/*
 * Screen that lets the user open their contact details: onCreate binds the button and asks the
 * presenter to load the user's contact record, and the result arrives through loadContactSuccess.
 * Depending on the record's isIsadd flag, that callback either enables the button, which leads to
 * the application screen, or disables it and shows a toast.
 */
package com.cydanex.meitu.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import com.cydanex.meitu.R
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.contract.IOpenContactPresenter
import com.cydanex.meitu.contract.IOpenContactView
import com.cydanex.meitu.model.UserContact
import com.cydanex.meitu.presenter.OpenContactPresenter
import com.cydanex.meitu.util.HGToast

class OpenContactActivity : BaseActivity(), IOpenContactView {
    private lateinit var openBtn: Button
    /**
     * Built lazily with this activity as its view, so the presenter is first created on the
     * loadContact call in onCreate.
     */
    private val presenter: IOpenContactPresenter by lazy { OpenContactPresenter(this) }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_opencontact)
        setTitle("开通联系方式")
        openBtn = findViewById(R.id.btn_open)
        // Must come after findViewById, because loadContactSuccess touches the lateinit openBtn
        // and would throw if it were not yet assigned.
        presenter.loadContact()
    }

    override fun loadContactSuccess(contact: UserContact) {
        if (contact.isIsadd) {
            openBtn.isEnabled = true
            openBtn.setOnClickListener {
                ApplyOpenContactActivity.show(this, -1)
                // Closing this screen keeps it off the back stack once the user moves on to the
                // application screen.
                finish()
            }
        } else {
            // The button stays disabled, so the user only sees the requirement message and cannot
            // continue.
            HGToast.makeText(this, "上传作品满10套即可开通联系方式", Toast.LENGTH_SHORT).show()
            openBtn.isEnabled = false
        }
    }

    companion object {
        @JvmStatic
        fun show(context: Context) {
            context.startActivity(Intent(context, OpenContactActivity::class.java))
        }
    }
}

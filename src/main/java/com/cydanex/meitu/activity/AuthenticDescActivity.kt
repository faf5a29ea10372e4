/*
 * Displays the certification description screen and gates its apply button on an integer status
 * that show() passes in the launching intent.
 */
package com.cydanex.meitu.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.cydanex.meitu.R
import com.cydanex.meitu.base.BaseActivity

class AuthenticDescActivity : BaseActivity() {

    private lateinit var applyBtn: Button

    /**
     * Read once on first access; a missing extra yields 0.
     */
    private val status: Int by lazy {
        intent.getIntExtra(STATUS, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentic_desc)
        setTitle("认证达人/机构")

        applyBtn = findViewById(R.id.btn_apply)
        dealAuthenticInfo()
    }

    protected fun dealAuthenticInfo() {
        // Status 0 disables the button, and 1 enables it so a click opens AuthenticActivity and
        // finishes this screen; any other value leaves the button as the layout defines it, with
        // no listener.
        if (status == 0) {
            applyBtn.isEnabled = false
        } else if (1 == status) {
            applyBtn.isEnabled = true
            applyBtn.setOnClickListener {
                AuthenticActivity.show(this@AuthenticDescActivity)
                finish()
            }
        }
    }

    companion object {
        private const val STATUS = "status"

        @JvmStatic
        fun show(context: Context, status: Int) {
            val intent = Intent(context, AuthenticDescActivity::class.java)
            intent.putExtra(STATUS, status)
            context.startActivity(intent)
        }
    }

}

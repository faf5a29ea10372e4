/*
 * Shows the app's about screen. On creation it fills the version view with the installed package's
 * versionName, and it wires two text views to open the protocol and privacy-policy screens.
 */
package com.cydanex.meitu.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cydanex.meitu.R
import com.cydanex.meitu.base.BaseActivity

class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aboutus)
        setTitle("关于我们")

        val versionTv = findViewById<TextView>(R.id.tv_version)
        val packageManager = packageManager
        try {
            // Queries this app's own package with no flags; if the lookup throws
            // NameNotFoundException, the stack trace is printed and the version view keeps its
            // layout text.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo?.versionName
            versionTv.text = versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        findViewById<View>(R.id.tv_protocol).setOnClickListener { ProtocolActivity.show(this@AboutUsActivity) }
        findViewById<View>(R.id.tv_privacy_policy).setOnClickListener { PrivacyPolicyActivity.show(this@AboutUsActivity) }
    }

    companion object {
        @JvmStatic
        fun show(context: Context) {
            val intent = Intent(context, AboutUsActivity::class.java)
            context.startActivity(intent)
        }
    }

}

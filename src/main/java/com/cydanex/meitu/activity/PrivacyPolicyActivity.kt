/*
 * Shows the privacy policy by loading the server's site/privacy page into a WebView, with the
 * address built from OKHttpUtils.BASEURL.
 */
package com.cydanex.meitu.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.cydanex.meitu.R
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.util.OKHttpUtils

class PrivacyPolicyActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        setTitle("隐私政策")
        val wv = findViewById<WebView>(R.id.webView)

        // Plain string concatenation, so BASEURL must end with a path separator for the two parts
        // to join correctly.
        wv.loadUrl(OKHttpUtils.BASEURL + "site/privacy")
    }

    companion object {
        @JvmStatic
        fun show(ctx: Context) {
            ctx.startActivity(Intent(ctx, PrivacyPolicyActivity::class.java))
        }
    }
}

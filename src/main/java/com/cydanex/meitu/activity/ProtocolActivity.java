/*
 * Shows the user service agreement by loading site/protocol, under the shared OKHttpUtils.BASEURL,
 * into the layout's WebView.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.util.OKHttpUtils;

public class ProtocolActivity extends BaseActivity {

    public static void show(Context context){
        Intent intent = new Intent(context,ProtocolActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        setTitle("用户服务协议");
        WebView webView = findViewById(R.id.webView);
        // The page address is built from the same base as the API requests, so it follows whatever
        // server OKHttpUtils points to.
        webView.loadUrl(OKHttpUtils.BASEURL+"site/protocol");

    }
}

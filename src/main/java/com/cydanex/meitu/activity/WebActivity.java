package com.cydanex.meitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.view.X5WebView;

/**
 * Shows one web page under a toolbar title. Back steps back through the pages opened in it before
 * closing the screen.
 */
public class WebActivity extends BaseActivity {
    protected static final String TITLE = "title";
    protected static final String URL = "url";
    X5WebView webView;

    /**
     * Callers may pass the application context, so a new task is asked for when the context is not
     * an activity.
     */
    public static void show(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        start(context, intent);
    }

    protected static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra(TITLE);
        setTitle(title == null ? "" : title);
        webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra(URL));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

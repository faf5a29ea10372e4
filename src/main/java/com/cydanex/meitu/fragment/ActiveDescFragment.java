/*
 * Shows an activity's description as HTML in a WebView. newInstance stores the ActiveInfo as JSON
 * in the arguments bundle, and onCreateView parses it back before initViews uses it. initViews
 * loads the app content as HTML and installs a client that routes link clicks. Dial links go to
 * the dialer, "mqqwpa:" links go to a view intent, and other URLs are loaded in this same WebView
 * only when it reports no hit test result.
 */
package com.cydanex.meitu.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.ActiveInfo;
import com.cydanex.meitu.util.GsonUtil;

/** 活动详情
 * A simple {@link Fragment} subclass.
 */
public class ActiveDescFragment extends Fragment {

    /**
     * Argument key under which the ActiveInfo is kept as a JSON string.
     */
    private static final String CONTENT = "content";

    ActiveInfo activeInfo;

    WebView webView;

    public ActiveDescFragment() {
    }

    /**
     * The model goes into the arguments bundle as JSON, so it is available again in onCreateView
     * when the fragment is recreated.
     */
    public static ActiveDescFragment newInstance(ActiveInfo info) {
        ActiveDescFragment fragment = new ActiveDescFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT, GsonUtil.toJson(info));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active_desc, container, false);
        // This must run before initViews, which reads activeInfo's app content.
        activeInfo = GsonUtil.fromJson(getArguments().getString(CONTENT), ActiveInfo.class);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        webView = view.findViewById(R.id.webView);
        // 加载html
        webView.loadDataWithBaseURL(null, activeInfo.getAppContent(), "text/html", "utf-8", null);

        // 设置此方法可在WebView中打开链接，反之用浏览器打开
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true from this callback means the URL was handled here and the WebView does
        // not navigate on its own.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "tel:" links open the dialer with the number filled in instead of being loaded
                // as a page.
                if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                } else if (url.startsWith("mqqwpa:")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // With no hit test result the URL is loaded explicitly in this WebView; otherwise
                // false lets the WebView carry out the load itself.
                if (view.getHitTestResult() == null) {
                    webView.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
    }
}

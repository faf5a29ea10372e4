package com.cydanex.meitu.application;

import android.app.Activity;
import android.app.Application;

import com.cydanex.meitu.util.SharedPreferencesHelper;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities; the WeChat API is set up only after the user agrees to the privacy policy.
 */
public class MyApp extends Application {
    private static final String WX_APP_ID = "wx_app_id";
    private static MyApp myApplication;
    public static IWXAPI wxApi;
    private final List<Activity> activityList = new ArrayList<>();

    static {
        // The layouts were written for SmartRefreshLayout 1.x, which puts in a footer of its own; the 3.x kernel has none, and
        // without a footer a list never loads more.
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    public static MyApp getMyApplication() {
        return myApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        // Consent given on an earlier launch: set up what the privacy dialog would have.
        if (SharedPreferencesHelper.getInstance(this).getBooleanValue("used")) {
            initAgreePrivate();
        }
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void initAgreePrivate() {
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }
}

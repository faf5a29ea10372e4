// Stand-in for Umeng U-Share's UMShareAPI (not served by any registry here)
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Third-party sign-in. No platform client app is installed here, unless a test puts the profile a
 * signed-in client would return into CLIENT_PROFILES (keys such as "uid", "name", "avatar_large").
 */
public class UMShareAPI {
    /** action passed to UMAuthListener for a profile request */
    public static final int ACTION_GET_PROFILE = 2;

    public static final Map<SHARE_MEDIA, Map<String, String>> CLIENT_PROFILES = new HashMap<>();

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> profile = CLIENT_PROFILES.get(platform);
        if (profile == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable("没有安装应用"));
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(profile));
        }
    }

    /** Results of platform screens: none are started here, so there is nothing to deliver. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

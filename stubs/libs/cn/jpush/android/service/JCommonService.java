// Stand-in for JPush's JCommonService (not served by any registry here)
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push core service the app subclasses. No push connection exists here, so it does nothing.
 */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

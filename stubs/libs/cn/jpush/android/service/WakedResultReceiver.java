// Stand-in for JPush's WakedResultReceiver (not served by any registry here)
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when the push service has been woken. Nothing wakes it here; a received broadcast carries
 * no wake code, so onWake gets 0.
 */
public class WakedResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onWake(0);
    }

    public void onWake(int code) {
    }
}

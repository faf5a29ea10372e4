package com.cydanex.meitu.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts for the app. A null context (a fragment already detached) falls back to the application.
 */
public class HGToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context != null ? context : PublicTools.getContext(), text, duration);
    }
}

package com.cydanex.meitu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cydanex.meitu.model.AdModel;

/**
 * Ads of type "browser" open their link (held in the ad's id, as for "h5" ads) in the phone's
 * browser.
 */
public class AdUtils {

    public static void goToWebBrowser(AdModel adModel, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adModel.getId()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

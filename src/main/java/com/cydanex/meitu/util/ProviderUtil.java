/*
 * Returns the calling app's package name with ".provider" appended.
 */
package com.cydanex.meitu.util;

import android.content.Context;

public class ProviderUtil {
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}

// Stand-in for JPush's JPushInterface (not served by any registry here)
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Push registration. There is no push service here: the alias and tags the app sets are kept in
 * this process, where a test reads them with getAlias() and getTags().
 */
public class JPushInterface {
    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<>();

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Replaces all tags. */
    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
    }

    public static void cleanTags(Context context, int sequence) {
        tags.clear();
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }
}

package com.cydanex.meitu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's image cache.
 */
public class GlideCacheUtil {
    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public interface GlideCallback {
        /** Called on a background thread once the cache is cleared. */
        void onFinish();
    }

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    /**
     * Size of the disk cache, e.g. "0.00B", "512.00KB", "1.25MB".
     */
    public String getCacheSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        return formatSize(dir == null ? 0 : getFolderSize(dir));
    }

    /**
     * Clears the memory cache on the main thread and the disk cache on a background thread, then
     * calls back from that thread.
     */
    public void clearImageAllCache(Context context, GlideCallback callback) {
        Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Glide.get(appContext).clearMemory());
        new Thread(() -> {
            Glide.get(appContext).clearDiskCache();
            if (callback != null) {
                callback.onFinish();
            }
        }).start();
    }

    private long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}

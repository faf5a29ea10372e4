package com.cydanex.meitu.util;

import android.content.Context;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImageUtils {

    /**
     * Compresses the image at path with Luban before upload; the listener hears the result on the
     * main thread.
     */
    public static void lubanImage(Context context, String path, OnCompressListener listener) {
        Luban.with(context)
                .load(path)
                .setCompressListener(listener)
                .launch();
    }
}

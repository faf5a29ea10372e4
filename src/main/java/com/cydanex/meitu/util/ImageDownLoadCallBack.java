package com.cydanex.meitu.util;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Result of DownLoadImageService, called on its download thread.
 */
public interface ImageDownLoadCallBack {

    void onDownLoadSuccess(File file);

    default void onDownLoadSuccess(Bitmap bitmap) {
    }

    void onDownLoadFailed();
}

package com.cydanex.meitu.activity;

import android.graphics.Bitmap;
import android.os.Message;

import com.cydanex.meitu.util.ImageDownLoadCallBack;

import java.io.File;

/**
 * 下载回调监听
 */
class ContentDownLoadCallback implements ImageDownLoadCallBack {

    final ContentActivity contentActivity;

    ContentDownLoadCallback(ContentActivity contentActivity) {
        this.contentActivity = contentActivity;
    }

    @Override
    public void onDownLoadSuccess(Bitmap bitmap) {
        // 通知图片下载成功
        Message message = new Message();
        // Code 1 means success; only the code is sent, not the bitmap.
        message.what = 1;
        contentActivity.downLoadHandler.sendMessage(message);
    }

    @Override
    public void onDownLoadSuccess(File file) {

    }

    @Override
    public void onDownLoadFailed() {
        // 图片下载失败
        Message message = new Message();
        // Code 0 means failure.
        message.what = 0;
        contentActivity.downLoadHandler.sendMessage(message);
    }
}

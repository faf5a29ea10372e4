/*
 * Adds up foreground time and, once 20 minutes have passed, asks the registered CommentCallback to
 * show a review prompt. start begins timing. pauseTask adds the finished span to a running total
 * and cancels the pending task, and reStartTask schedules it again for the time left. Each entry
 * point does nothing unless isRelease is true and isNotShow still allows the prompt.
 */
package com.cydanex.meitu.util;

import android.os.Handler;

import com.cydanex.meitu.application.MyApp;

public class ShowCommentDialog {
    private static ShowCommentDialog mComment;

    /**
     * In milliseconds, the unit postDelayed expects.
     */
    private final int mTime = 20*60*1000;   //20mins
    /**
     * localTime and backgroundTime hold epoch seconds cast to int, while tempTime is in
     * milliseconds.
     */
    private int localTime = 0; //本地记录的时间
    private int backgroundTime = 0; //到后台的时候记录的时间
    private int tempTime = 0;   //已经计时的时间
    /**
     * Set from outside this class; while it is false every method returns at once.
     */
    public static boolean isRelease;


    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, and
     * task runs on that thread.
     */
    Handler handler = new Handler();
    CommentCallback mCallback;
    Runnable task = () -> {
        showCommentDialog();
    };

    public static ShowCommentDialog getInstance() {
        if (mComment == null) {
            synchronized (ShowCommentDialog.class) {
                if (mComment == null) {
                    mComment = new ShowCommentDialog();
                }
            }
        }
        return mComment;
    }

    public void addShowDialogListener(CommentCallback callback) {
        this.mCallback = callback;
    }

    public void showCommentDialog() {
        if(!isRelease) return;
        if (isNotShow())
            return;
        if (mCallback != null) {
            mCallback.showComment();
            MyLog.Log("============== 显示好评弹窗 =============");
        }

    }

    public void pauseTask() {
        if(!isRelease) return;
        if (isNotShow())
            return;
        if (mCallback == null)
            return;
        backgroundTime = (int)(System.currentTimeMillis()/1000);
        // Example: start at 1000 s and pause at 1300 s adds 300 × 1000 = 300,000 ms; reStartTask
        // then posts task after 1,200,000 − 300,000 = 900,000 ms.
        tempTime += (backgroundTime - localTime)*1000;
        MyLog.Log("好评弹窗累计时间 tempTime = " + tempTime);
        handler.removeCallbacks(task);
    }

    public void reStartTask() {
        if(!isRelease) return;
        if (isNotShow())
            return;
        if (mCallback == null) {
            return;
        }
        localTime = (int)(System.currentTimeMillis()/1000);
        MyLog.Log("好评弹窗累计计时 backgroundTime = " + backgroundTime +" - localTime = " + localTime);
        try {
            // When nothing has built up yet nothing is posted, so a run already queued by start is
            // neither doubled nor replaced.
            if (tempTime > 0) {
                // Once the total reaches 20 minutes the prompt is posted at once instead of with a
                // zero or negative delay.
                if (mTime<=tempTime) {
                    handler.post(task);
                } else {
                    handler.postDelayed(task, mTime - tempTime);
                }
            }
        } catch (Exception e) {
            handler.postDelayed(task, mTime);
        }

    }

    public void start() {
        if(!isRelease) return;
        if (isNotShow())
            return;
        localTime = (int)(System.currentTimeMillis()/1000);
        handler.postDelayed(task,mTime);
        MyLog.Log("============== 好评弹窗已开始计时 =============");
    }

    /**
     * Only drops the callback; a task still queued on handler will call showCommentDialog, which
     * then does nothing.
     */
    public void destroy() {
        mCallback = null;
    }
    public interface CommentCallback {
        void showComment();
    }

    public boolean isNotShow() {
        if(!isRelease) return true;
        // The prompt is blocked once the stored showCommentSecond count reaches 2 or the
        // showComment flag is true; missing keys read as 0 and false, which allow it.
        if(SharedPreferencesHelper.getInstance(MyApp.getMyApplication()).getIntValue("showCommentSecond")>=2)
            return true;
        if(SharedPreferencesHelper.getInstance(MyApp.getMyApplication()).getBooleanValue("showComment"))
            return true;

        return false;
    }
}

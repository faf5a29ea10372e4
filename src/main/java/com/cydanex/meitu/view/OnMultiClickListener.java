package com.cydanex.meitu.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeated clicks: a click within MIN_CLICK_DELAY_TIME ms of the last
 * one passed on is ignored. Subclasses put their action in onMultiClick.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starts one interval back, so the very first click always passes.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}

// Stand-in for ViewPagerGallery's FixedSpeedScroller (not served by any registry here)
package com.lzj.gallery.library;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take mDuration ms, to slow down a ViewPager's page changes.
 */
public class FixedSpeedScroller extends Scroller {
    private int mDuration = 250;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public void setmDuration(int duration) {
        this.mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}

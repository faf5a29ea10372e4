package com.cydanex.meitu.view.imageviewpager.scrollablepanel;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that turns its RecyclerView into a pager: a PagerSnapHelper makes every
 * fling or drag settle on exactly one item, and the page events go to the OnViewPagerListener.
 */
public class MyLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    /**
     * Last scroll step: positive towards later pages.
     */
    private int mDrift;
    private int mCurrentPosition;

    private final RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    if (mOnViewPagerListener != null && getChildCount() == 1) {
                        mOnViewPagerListener.onInitComplete();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (mOnViewPagerListener != null) {
                        mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view));
                    }
                }
            };

    public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mPagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
        mPagerSnapHelper.attachToRecyclerView(null);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View snapView = mPagerSnapHelper.findSnapView(this);
            if (snapView != null) {
                mCurrentPosition = getPosition(snapView);
                if (mOnViewPagerListener != null) {
                    mOnViewPagerListener.onPageSelected(mCurrentPosition, mCurrentPosition == getItemCount() - 1);
                }
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        notifyScrolling(dy);
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        notifyScrolling(dx);
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private void notifyScrolling(int delta) {
        if (delta == 0) {
            return;
        }
        mDrift = delta;
        if (mOnViewPagerListener != null) {
            mOnViewPagerListener.onScrolling(delta > 0 ? 1 : -1, mCurrentPosition);
        }
    }
}

package com.cydanex.meitu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tag flow layout: children are placed left to right in rows, and a child that does not fit in
 * what is left of a row starts the next one. All spacing is in pixels; callers set the fields
 * before adding tags. PADDING_HOR / PADDING_VERTICAL are the inner padding given to each tag as
 * it is added (it replaces the tag's own padding), TEXT_MARGIN the gap between tags in a row,
 * TEXT_MARGIN_VERTICAL the gap above each row and below the last one, SIDE_MARGIN the space kept
 * free at the left and right edges. The defaults are 15, 10, 10, 18 and 15 dp.
 */
public class MyViewGroup extends ViewGroup {

    public int PADDING_HOR;
    public int PADDING_VERTICAL;
    public int TEXT_MARGIN;
    public int TEXT_MARGIN_VERTICAL;
    public int SIDE_MARGIN;

    public MyViewGroup(Context context) {
        this(context, null);
    }

    public MyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        PADDING_HOR = (int) (15 * density);
        PADDING_VERTICAL = (int) (10 * density);
        TEXT_MARGIN = (int) (10 * density);
        TEXT_MARGIN_VERTICAL = (int) (18 * density);
        SIDE_MARGIN = (int) (15 * density);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int right = width - getPaddingRight() - SIDE_MARGIN;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, right - getPaddingLeft() - SIDE_MARGIN), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = getPaddingLeft() + SIDE_MARGIN;
        int y = getPaddingTop() + TEXT_MARGIN_VERTICAL;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            if (x + child.getMeasuredWidth() > right && rowHeight > 0) {
                x = getPaddingLeft() + SIDE_MARGIN;
                y += rowHeight + TEXT_MARGIN_VERTICAL;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + TEXT_MARGIN;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + TEXT_MARGIN_VERTICAL + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = getWidth() - getPaddingRight() - SIDE_MARGIN;
        int x = getPaddingLeft() + SIDE_MARGIN;
        int y = getPaddingTop() + TEXT_MARGIN_VERTICAL;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x + w > right && rowHeight > 0) {
                x = getPaddingLeft() + SIDE_MARGIN;
                y += rowHeight + TEXT_MARGIN_VERTICAL;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + TEXT_MARGIN;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}

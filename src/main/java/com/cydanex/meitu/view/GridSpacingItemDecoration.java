package com.cydanex.meitu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid of spanCount columns. With includeEdge the outer edges get the full
 * spacing too; without it only the gaps between cells do. The first headerCount items (full-width
 * rows above the grid) get no spacing. The column comes from the GridLayoutManager's span index,
 * so items spanning several columns are handled.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final int headerCount;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;
        int spanSize = 1;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (lp.getSpanIndex() >= 0) {
                column = lp.getSpanIndex();
                spanSize = lp.getSpanSize();
            }
        }
        setOffsets(outRect, position, column, spanSize, spanCount, spacing, includeEdge);
    }

    /**
     * Standard grid arithmetic: the left and right parts of each gap are shared so that every
     * column ends up the same width. position counts from the first grid item.
     */
    static void setOffsets(Rect outRect, int position, int column, int spanSize, int spanCount,
                           int spacing, boolean includeEdge) {
        int endColumn = column + spanSize;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = endColumn * spacing / spanCount;
            outRect.top = position < spanCount && position == column ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - endColumn * spacing / spanCount;
            outRect.top = position < spanCount && position == column ? 0 : spacing;
            outRect.bottom = 0;
        }
    }
}

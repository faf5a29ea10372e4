package com.cydanex.meitu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing for a category's works, which may have one full-width ad row among them at
 * adPosition (an adapter position). The ad row gets the edge spacing on both sides, and the
 * items after it count their columns as if it were not there. The first headerCount items get
 * no spacing.
 */
public class AllCategoryGridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final int headerCount;
    private final int adPosition;

    /**
     * Without an ad row.
     */
    public AllCategoryGridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount) {
        this(spanCount, spacing, includeEdge, headerCount, -1);
    }

    public AllCategoryGridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount,
                                                int adPosition) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
        this.adPosition = adPosition;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        if (adapterPosition < headerCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (adPosition >= 0 && adapterPosition == adPosition) {
            int edge = includeEdge ? spacing : 0;
            outRect.set(edge, 0, edge, edge);
            return;
        }
        int position = adapterPosition - headerCount;
        if (adPosition >= 0 && adapterPosition > adPosition) {
            position--;
        }
        GridSpacingItemDecoration.setOffsets(outRect, position, position % spanCount, 1, spanCount,
                spacing, includeEdge);
    }
}

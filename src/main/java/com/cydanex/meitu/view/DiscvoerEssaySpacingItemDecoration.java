package com.cydanex.meitu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a linear list: the same spacing before the first item, between items and after
 * the last one. A horizontal list (the essay strip on the discover page) gets it on the left and
 * right of the items, a vertical list above and below them.
 */
public class DiscvoerEssaySpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public DiscvoerEssaySpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        boolean first = parent.getChildAdapterPosition(view) == 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.set(first ? spacing : 0, 0, spacing, 0);
        } else {
            outRect.set(0, first ? spacing : 0, 0, spacing);
        }
    }
}

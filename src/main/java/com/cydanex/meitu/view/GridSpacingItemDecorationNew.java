package com.cydanex.meitu.view;

/**
 * Grid spacing for the new discover page: the first topCount rows (banner, categories, ads and
 * the like) are full-width headers without spacing, and the works after them form the grid.
 */
public class GridSpacingItemDecorationNew extends GridSpacingItemDecoration {

    public GridSpacingItemDecorationNew(int spanCount, int spacing, boolean includeEdge, int topCount) {
        super(spanCount, spacing, includeEdge, topCount);
    }
}

package com.cydanex.meitu.view;

/**
 * Grid spacing for a user's home page: only the gaps between cells, no outer edges, so the
 * thumbnails run to the screen edges with thin lines between them.
 */
public class HomePageGridSpacingItemDecoration extends GridSpacingItemDecoration {

    public HomePageGridSpacingItemDecoration(int spanCount, int spacing) {
        super(spanCount, spacing, false, 0);
    }
}

package com.cydanex.meitu.view.imageviewpager.scrollablepanel;

/**
 * Page events of MyLayoutManager.
 */
public interface OnViewPagerListener {
    /**
     * The first page has been laid out.
     */
    void onInitComplete();

    /**
     * The page at position has left the screen; isNext is true when the list moved on to a later
     * page.
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * The list has settled on the page at position; isBottom is true for the last page.
     */
    void onPageSelected(int position, boolean isBottom);

    /**
     * The list is being scrolled away from the page at targetPosition; scrollTag is 1 towards
     * later pages and -1 towards earlier ones.
     */
    void onScrolling(int scrollTag, int targetPosition);
}

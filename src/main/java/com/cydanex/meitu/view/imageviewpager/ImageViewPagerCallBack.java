package com.cydanex.meitu.view.imageviewpager;

/**
 * Tells the host about a tap in the works pager. data is the page's item (a SubProduction).
 */
public interface ImageViewPagerCallBack {
    void onClick(ViewAction action, Object data);
}

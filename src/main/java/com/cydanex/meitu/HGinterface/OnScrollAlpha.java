/*
 * Single callback method that takes a ViewAction to apply an alpha.
 */
package com.cydanex.meitu.HGinterface;

import com.cydanex.meitu.view.imageviewpager.ViewAction;

public interface OnScrollAlpha {
    void setAlpha(ViewAction viewAction);
}

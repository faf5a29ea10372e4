/*
 * Callback for an item long press, given its position and extra object.
 */
package com.cydanex.meitu.HGinterface;

public interface OnItemLongClickListener {
    public void onClick(int position, Object extra);
}

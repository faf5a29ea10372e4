/*
 * Callback for an item tap, given its position and an extra object.
 */
package com.cydanex.meitu.HGinterface;

public interface OnItemClickListener {
    public void onClick(int position, Object extra);
}

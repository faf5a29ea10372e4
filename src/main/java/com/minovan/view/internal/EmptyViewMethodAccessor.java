package com.minovan.view.internal;

import android.view.View;

/**
 * Implementers expose two separate setters for the same empty view.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * @param emptyView - The empty view to set
	 */
	public void setEmptyView(View emptyView);

	/**
	 * @param emptyView - The empty view to set
	 */
	public void setEmptyViewInternal(View emptyView);
}

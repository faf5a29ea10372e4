package com.minovan.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text and icon setters for the pull, release and refreshing states, plus a last-updated label.
 */
public interface ILoadingLayout
{

	public abstract void setLastUpdatedLabel(CharSequence label);

	public abstract void setLoadingDrawable(Drawable d);

	public abstract void setPullLabel(CharSequence pullLabel);

	public abstract void setRefreshingLabel(CharSequence refreshingLabel);

	public abstract void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Sets Typeface for all of the view Text
	 * 
	 * @param tf
	 *            Typeface to use
	 */
	public abstract void setTextTypeface(Typeface tf);

}

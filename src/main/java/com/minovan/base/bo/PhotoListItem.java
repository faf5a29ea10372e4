/*
 * Pairs two PhotoItem slots, left and right; either one stays null until it is set.
 */
package com.minovan.base.bo;

public class PhotoListItem {

	private PhotoItem left;
	private PhotoItem right;

	public PhotoItem getLeft() {
		return left;
	}

	public void setLeft(PhotoItem left) {
		this.left = left;
	}

	public PhotoItem getRight() {
		return right;
	}

	public void setRight(PhotoItem right) {
		this.right = right;
	}
}

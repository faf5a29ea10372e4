/*
 * Couples one AuthorItem with a list of PhotoListItem rows, where each row carries a left and a
 * right PhotoItem.
 */
package com.minovan.base.bo;

import java.util.List;

public class SearchContent {
	
	private AuthorItem author;
	private List<PhotoListItem> images;
	
	public AuthorItem getAuthor() {
		return author;
	}
	public void setAuthor(AuthorItem author) {
		this.author = author;
	}
	public List<PhotoListItem> getImages() {
		return images;
	}
	public void setImages(List<PhotoListItem> images) {
		this.images = images;
	}
}

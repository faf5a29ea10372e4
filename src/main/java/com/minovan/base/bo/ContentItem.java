/*
 * Holds one content entry: a title, a url, an array of image strings and further string fields.
 * Each field has a plain getter and setter with no checks, so any field may be null until it is
 * set.
 */
package com.minovan.base.bo;

public class ContentItem {
	private String title;
	private String url;
	/**
	 * The setter keeps the caller's array, and the getter returns that same array, so edits made
	 * through either are shared.
	 */
	private String[] images;
	private String liulan;
	private String zan;
	private String zuozhe;
	private String jieshao;
	private String nextpic;
	private String prepic;
	private String thumb;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String[] getImages() {
		return images;
	}
	public void setImages(String[] images) {
		this.images = images;
	}
	public String getLiulan() {
		return liulan;
	}
	public void setLiulan(String liulan) {
		this.liulan = liulan;
	}
	public String getZan() {
		return zan;
	}
	public void setZan(String zan) {
		this.zan = zan;
	}
	public String getZuozhe() {
		return zuozhe;
	}
	public void setZuozhe(String zuozhe) {
		this.zuozhe = zuozhe;
	}
	public String getJieshao() {
		return jieshao;
	}
	public void setJieshao(String jieshao) {
		this.jieshao = jieshao;
	}
	public String getPrepic() {
		return prepic;
	}
	public void setPrepic(String prepic) {
		this.prepic = prepic;
	}
	public String getNextpic() {
		return nextpic;
	}
	public void setNextpic(String nextpic) {
		this.nextpic = nextpic;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}

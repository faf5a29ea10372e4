/*
 * Groups the lists that fill one screen: two PhotoItem lists (flipper, remen), the AuthorItem list
 * that TuijianAdapter takes (tuijian), and loosely typed maps (sousuo). Each list is stored and
 * returned as is, and is null until set.
 */
package com.minovan.base.bo;

import java.util.List;
import java.util.Map;

public class MainFormItem {
	
	private List<PhotoItem> flipper;
	private List<PhotoItem> remen;
	private List<AuthorItem> tuijian;
	private List<Map<String,Object>> sousuo;
	
	public List<PhotoItem> getFlipper() {
		return flipper;
	}
	public void setFlipper(List<PhotoItem> flipper) {
		this.flipper = flipper;
	}
	public List<PhotoItem> getRemen() {
		return remen;
	}
	public void setRemen(List<PhotoItem> remen) {
		this.remen = remen;
	}
	public List<AuthorItem> getTuijian() {
		return tuijian;
	}
	public void setTuijian(List<AuthorItem> tuijian) {
		this.tuijian = tuijian;
	}
	public List<Map<String,Object>> getSousuo() {
		return sousuo;
	}
	public void setSousuo(List<Map<String,Object>> sousuo) {
		this.sousuo = sousuo;
	}
}

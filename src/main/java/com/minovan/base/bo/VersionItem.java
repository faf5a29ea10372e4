/*
 * Holds one VerItem for android and one for ios; each stays null until it is set.
 */
package com.minovan.base.bo;

public class VersionItem {
	private VerItem android;
	private VerItem ios;
	
	public VerItem getAndroid() {
		return android;
	}
	public void setAndroid(VerItem android) {
		this.android = android;
	}
	public VerItem getIos() {
		return ios;
	}
	public void setIos(VerItem ios) {
		this.ios = ios;
	}	
}

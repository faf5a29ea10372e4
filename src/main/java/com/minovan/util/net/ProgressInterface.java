/*
 * WebTask calls show before its request starts and dismiss once the result is back.
 */
package com.minovan.util.net;

public abstract interface ProgressInterface {
	
	public abstract void show();
	
	public abstract void dismiss();
}

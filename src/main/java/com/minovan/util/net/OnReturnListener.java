/*
 * WebTask reports through this: onSuccess must be implemented, while onNetworkFail and onFinish do
 * nothing unless overridden.
 */
package com.minovan.util.net;

public abstract class OnReturnListener {

	public abstract void onSuccess(Object result);
	
	public void onNetworkFail(Throwable e,String strMsg){};
	
	public void onFinish(){};
}

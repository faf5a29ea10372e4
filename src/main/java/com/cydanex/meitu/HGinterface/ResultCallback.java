/*
 * Callback pair reporting a request's result object or its error text.
 */
package com.cydanex.meitu.HGinterface;

public interface ResultCallback {

    //请求成功时回调
    void onSuccess(Object object);

    //请求失败时回调
    void onFail(String errorStr);
}

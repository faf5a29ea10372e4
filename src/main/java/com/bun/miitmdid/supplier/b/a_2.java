/*
 * Declares an id supplier for the com.bun.miitmdid.supplier.a_2 interface whose support checks,
 * OAID, VAID, AAID and UDID getters, shutdown and listener registration are all native, so their
 * behaviour is not visible from Java. The constructor only stores the given Context, and the four
 * string fields start out empty.
 */
package com.bun.miitmdid.supplier.b;

import android.content.Context;

import com.bun.miitmdid.utils.SupplierListener;

/**
 * Id supplier whose methods are implemented in native code.
 */
public class a_2 implements com.bun.miitmdid.supplier.a_2 {
    
    private Context a;
    
    private String b = "";
    private String c = "";
    private String d = "";
    private String e = "";
    
    public a_2(Context context) {
        this.a = context;
    }
    
    @Override
    public native boolean isSupported();
    
    @Override
    public native boolean b();
    
    @Override
    public native String getOAID();
    
    @Override
    public native String getVAID();
    
    @Override
    public native String getAAID();
    
    @Override
    public native String getUDID();
    
    @Override
    public native void shutDown();
    
    @Override
    public native void a(SupplierListener listener);
}

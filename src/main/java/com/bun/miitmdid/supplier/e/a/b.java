/*
 * Exposes a single shared instance: the constructor is private, the static native a(Context)
 * returns a b, and the static field c has this class's own type. Every method is native, so the
 * Java side only declares the static state they can use: a lock object, a Context, a HandlerThread
 * and Handler, three c references, a flag and four strings, most of which start as null.
 */
package com.bun.miitmdid.supplier.e.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Singleton helper whose methods are implemented in native code.
 */
public class b {
    private static Object h = new Object();
    
    private static b c = null;
    private static c e;
    private static c f;
    private static c g;
    
    private static Context a;
    private static HandlerThread i = null;
    private static Handler j = null;
    private static a_2 d = null;
    private static boolean b = false;
    private static String k = null;
    private static String l = null;
    private static String m = null;
    private static String n = null;
    
    private b() {
    }
    
    public static native b a(Context context);
    
    public static native void c();
    
    public native String a(String key);
    
    public native String b();
    
    public native boolean a();
    
    private static native void a(Context context, int param, String msg);
    
    public native void a(int param, String msg);
    
    private native void b(int param, String msg);
    
    private static native void f();
    
    public native String b(String key);
    
    public static native String a(String key, String defaultValue);
    
}

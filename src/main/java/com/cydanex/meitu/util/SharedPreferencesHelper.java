/*
 * Keeps a lazily created singleton around the app's default SharedPreferences, with a typed put
 * and get for each value type. Every put commits synchronously, and every get falls back to a
 * fixed default when the key is missing.
 */
package com.cydanex.meitu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile SharedPreferencesHelper instance=null;
    SharedPreferences sp;
    Context context;

    public static SharedPreferencesHelper getInstance(Context context)
    {
        // Only the first caller's context is kept; later calls ignore their argument and get the
        // same instance.
        if(instance==null)
        {
            synchronized (SharedPreferencesHelper.class) {
                if (instance == null) {
                    instance = new SharedPreferencesHelper(context);
                }
            }
        }
        return instance;
    }
    private SharedPreferencesHelper(Context context) {
        this.context=context;
        sp=PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putStringValue(String key,String value) {
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(key,value);
        // commit blocks until the write is stored and returns a result that is not checked; the
        // other put methods do the same.
        editor.commit();
    }

    public String getStringValue(String key) {
        // Missing keys give null here; the other getters return false or 0 instead, so a stored
        // zero and a missing key look the same.
        return sp.getString(key, null);
    }

    /**
     * The boxed value is unboxed for putBoolean, so passing null throws; the Float and Long
     * setters behave the same way.
     */
    public void putBooleanValue(String key,Boolean value) {
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }
    
    public Boolean getBooleanValue(String key) {
        return sp.getBoolean(key,false);
    }

    public void putFloatValue(String key,Float value) {
        SharedPreferences.Editor editor=sp.edit();
        editor.putFloat(key,value);
        editor.commit();
    }

    public Float getFloatValue(String key) {
        return sp.getFloat(key,0);
    }

    public void putIntValue(String key,int value) {
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public int getIntValue(String key){
        return sp.getInt(key,0);
    }

    public void putLongValue(String key,Long value) {
        SharedPreferences.Editor editor=sp.edit();
        editor.putLong(key,value);
        editor.commit();
    }

    public Long getLongValue(String key) {
        return sp.getLong(key,0);
    }
}

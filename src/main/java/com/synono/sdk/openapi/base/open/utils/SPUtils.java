/*
 * Wraps one private preferences file by key and type. Each getInstance builds a new lightweight
 * wrapper around the named file, and every getter and put first checks whether a file could be
 * opened at all.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.synono.sdk.openapi.union.ContextInitializer;

/**
 * The SDK's SharedPreferences. A null context falls back to the one kept at start; without any
 * context the getters give their defaults and the puts do nothing.
 */
public class SPUtils {

    public static final String SP_NAME = "jy_sdk_sp";

    /**
     * Null when neither the given context nor the start context was available; every method checks
     * this before touching it.
     */
    private final SharedPreferences mSp;

    private SPUtils(SharedPreferences sp) {
        mSp = sp;
    }

    public static SPUtils getInstance(Context context) {
        Context ctx = context != null ? context : ContextInitializer.getContext();
        // SP_NAME is fixed, so every wrapper reads and writes the same file whichever context
        // opened it.
        return new SPUtils(ctx == null ? null : ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Reading a key that was stored under another type throws a ClassCastException from
        // SharedPreferences, so each key must keep one type.
        return mSp == null ? defValue : mSp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        if (mSp != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after a put already sees the new value.
            mSp.edit().putBoolean(key, value).apply();
        }
    }

    public int getInt(String key, int defValue) {
        return mSp == null ? defValue : mSp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        if (mSp != null) {
            mSp.edit().putInt(key, value).apply();
        }
    }

    public long getLong(String key, long defValue) {
        return mSp == null ? defValue : mSp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        if (mSp != null) {
            mSp.edit().putLong(key, value).apply();
        }
    }

    public String getString(String key, String defValue) {
        return mSp == null ? defValue : mSp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        if (mSp != null) {
            mSp.edit().putString(key, value).apply();
        }
    }
}

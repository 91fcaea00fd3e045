/*
 * Reads, writes and removes single string, int and boolean values in a private SharedPreferences
 * file chosen by name. Each operation has a short overload that forwards with DORLERIO_MUSIC_PREF
 * and a long one that opens the named file, so both reach the same data when the names agree.
 * Every write is saved through SharedPrefCompat.apply rather than committed directly.
 */
package org.dorlerio.buveyplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    /**
     * Not final, so the short overloads and getSharedPref use whatever value this holds at call
     * time.
     */
    public static String DORLERIO_MUSIC_PREF = "dorlerio_music_pref";

    /**
     * 獲取預設shared preferences物件
     */
    public static SharedPreferences getSharedPref(Context ctx) {
        return ctx.getSharedPreferences(DORLERIO_MUSIC_PREF, Context.MODE_PRIVATE);
    }

    /**
     * 兼容性修改app偏好設定
     */
    public static void apply(SharedPreferences.Editor editor) {
        // Lets callers who build their own editor save it the same way the setters below do.
        SharedPrefCompat.apply(editor);
    }

    public static void setStringPref(Context ctx, String key, String value) {
        setStringPref(ctx, DORLERIO_MUSIC_PREF, key, value);
    }

    public static void setStringPref(Context ctx, String name, String key, String value) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Each setter opens its own editor and saves after one put, so writing several keys this
        // way costs several separate saves.
        edit.putString(key, value);
        SharedPrefCompat.apply(edit);
    }

    public static String getStringPref(Context ctx, String key) {
        return getStringPref(ctx, DORLERIO_MUSIC_PREF, key);
    }

    public static String getStringPref(Context ctx, String name, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key yields an empty string, indistinguishable from one stored that way.
        return pref.getString(key, "");
    }

    public static void setIntPref(Context ctx, String key, int value) {
        setIntPref(ctx, DORLERIO_MUSIC_PREF, key, value);
    }

    public static void setIntPref(Context ctx, String name, String key, int value) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        SharedPrefCompat.apply(edit);
    }

    public static int getIntPref(Context ctx, String key) {
        return getIntPref(ctx, DORLERIO_MUSIC_PREF, key);
    }

    public static int getIntPref(Context ctx, String name, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Returns -1 for a missing key, so a stored -1 cannot be told apart from absence.
        return pref.getInt(key, -1);
    }

    public static void setBooleanPref(Context ctx, String key, Boolean value) {
        setBooleanPref(ctx, DORLERIO_MUSIC_PREF, key, value);
    }

    public static void setBooleanPref(Context ctx, String name, String key, Boolean value) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // A null value fails here when unboxed for putBoolean.
        edit.putBoolean(key, value);
        SharedPrefCompat.apply(edit);
    }

    public static Boolean getBooleanPref(Context ctx, String key) {
        return getBooleanPref(ctx, DORLERIO_MUSIC_PREF, key);
    }

    public static Boolean getBooleanPref(Context ctx, String name, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Missing keys read as false.
        return pref.getBoolean(key, false);
    }

    public static void deletePref(Context ctx, String key) {
        deletePref(ctx, DORLERIO_MUSIC_PREF, key);
    }

    public static void deletePref(Context ctx, String name, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove(key);
        SharedPrefCompat.apply(edit);
    }

    public static void deleteAllPref(Context ctx) {
        deleteAllPref(ctx, DORLERIO_MUSIC_PREF);
    }

    public static void deleteAllPref(Context ctx, String name) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Removes every key in this named file only; other preference files are untouched.
        edit.clear();
        SharedPrefCompat.apply(edit);
    }

}

package com.update.utils;

import android.util.Log;

/**
 * Stand-in for the il2cpp bootstrap (a native hook, not part of this project): it records the paths it is given
 * and loads nothing.
 */
public class Boostrap {

    public static String installedPath;
    public static String cachedPath;

    public static void InitNativeLibBeforeUnityPlay(String installed, String cached) {
        installedPath = installed;
        cachedPath = cached;
        Log.i("Boostrap", "InitNativeLibBeforeUnityPlay " + installed + " " + cached);
    }
}

package com.kanxd.emulator.jni;

import android.content.Context;
import android.os.Build;

/** Stand-in for the kanxd emulator checker (a native library): tells an emulator from the device's Build values. */
public class KxdEmulatorChecker {

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.MANUFACTURER.contains("Genymotion");
    }
}

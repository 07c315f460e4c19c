package com.chuanglan.shanyan_sdk;

import android.os.Build;

/**
 * The type Device info provider. 设备信息
 */
public class DeviceInfoProvider {

    private static final DeviceInfoProvider instance = new DeviceInfoProvider();

    public static DeviceInfoProvider getInstance() {
        return instance;
    }

    /**
     * Gets display version.
     *
     * @return the build's display id, never null
     */
    public String getDisplayVersion() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    /**
     * Gets default rom name.
     *
     * @return the manufacturer in upper case, never null
     */
    public String getDefaultRomName() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase();
    }
}

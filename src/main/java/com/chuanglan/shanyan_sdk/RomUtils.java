package com.chuanglan.shanyan_sdk;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class RomUtils {

    private static String romName;
    private static String romVersion;

    public static String getRomVersion() {
        if (null == romVersion) {
            isRom("");
        }

        if (CommonUtils.isEmpty(romVersion)) {
            romVersion = DeviceInfoProvider.getInstance().getDisplayVersion();
        }
        return romVersion;
    }

    /**
     * 获取系统属性
     *
     * @param propName 属性名
     * @return 属性
     */
    public static String getSystemProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        InputStreamReader is = null;
        InputStream in = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            in = p.getInputStream();
            is = new InputStreamReader(in);
            input = new BufferedReader(is, 1024);
            line = input.readLine();
            return line;
        } catch (Throwable ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
    }

    public static boolean isRom(String checkRomName) {
        if (romName != null) {
            return romName.equals(checkRomName);
        }

        // MIUI
        romVersion = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "MIUI";
            return romName.equals(checkRomName);
        }
        // EMUI
        romVersion = getSystemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "EMUI";
            return romName.equals(checkRomName);
        }

        // OPPO
        romVersion = getSystemProperty("ro.build.version.opporom");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "OPPO";
            return romName.equals(checkRomName);
        }

        // VIVO
        romVersion = getSystemProperty("ro.vivo.os.version");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "VIVO";
            return romName.equals(checkRomName);
        }

        // SMARTISAN
        romVersion = getSystemProperty("ro.smartisan.version");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "SMARTISAN";
            return romName.equals(checkRomName);
        }
        romVersion = DeviceInfoProvider.getInstance().getDisplayVersion();
        if (romVersion.toUpperCase().contains("FLYME")) {
            romName = "FLYME";
            return romName.equals(checkRomName);
        }

        romName = DeviceInfoProvider.getInstance().getDefaultRomName();
        return romName.equals(checkRomName);
    }
}

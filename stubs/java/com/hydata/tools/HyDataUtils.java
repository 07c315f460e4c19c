package com.hydata.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the HyData analytics SDK's time helper (not part of this project). */
public class HyDataUtils {

    /** Formats epoch milliseconds; a null pattern means "yyyy-MM-dd HH:mm:ss". */
    public static String getTimeFormate(long millis, String pattern) {
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.CHINA).format(new Date(millis));
    }
}

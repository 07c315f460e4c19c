package com.nordevik.android.platform.utils;

import android.content.Context;

import com.nordevik.tools.HYGameAppInfo;

public class XMUtils {

    /** 渠道标签: 清单 meta-data JuHe_Channel_Label, 没有时为空串 */
    public static String getChannelLabel(Context context) {
        String label = HYGameAppInfo.getMetaData(context, "JuHe_Channel_Label");
        return label == null ? "" : label;
    }
}

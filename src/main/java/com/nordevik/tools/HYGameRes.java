package com.nordevik.tools;

import android.content.Context;

public class HYGameRes {

    private static final HYGameRes res = new HYGameRes();

    public static HYGameRes instance() {
        return res;
    }

    /** 按名字取字符串资源, 没有该资源时返回名字本身 */
    public String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? name : context.getString(id);
    }

    public int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

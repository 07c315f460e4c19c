package com.nordevik.tools;

import android.view.View;

public class HYGameClickTool {

    /** 绑定点击; guard为true时2秒内的重复点击无效(防止重复请求) */
    public static void bind(View view, final Runnable onClick, final boolean guard) {
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (guard && now - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = now;
                onClick.run();
            }
        });
    }
}

package com.nordevik.views;

import android.os.CountDownTimer;
import android.widget.Button;

import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;

/** 获取验证码按钮: 点击时执行send, 验证码发出后(begin)60秒倒计时, 结束后可再次获取 */
public class HYGameCodeCountDown extends CountDownTimer {

    private final Button button;

    public HYGameCodeCountDown(Button button, Runnable send) {
        super(60000, 1000);
        this.button = button;
        HYGameClickTool.bind(button, send, true);
    }

    public void begin() {
        button.setEnabled(false);
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText(String.format(HYGameRes.instance().getString(button.getContext(), "nordevik_get_code_second"), (int) ((millisUntilFinished + 999) / 1000)));
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(HYGameRes.instance().getString(button.getContext(), "nordevik_get_code"));
    }
}

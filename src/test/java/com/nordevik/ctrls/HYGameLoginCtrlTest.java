package com.nordevik.ctrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordevik.HYGameTestCase;
import com.nordevik.utils.HYGameSettings;

import host.HYGameRoutes;
import host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HYGameLoginCtrlTest extends HYGameTestCase {

    private String answer() {
        return String.join(" ", await("on"));
    }

    @Test
    public void codeAndPasswordCallsCheckTheirInputAndReachTheServer() throws Exception {
        init();
        HYGameLoginCtrl ctrl = HYGameLoginCtrl.instance();
        ctrl.getPicCodeCtrl(game, result);
        assertTrue(answer().startsWith("onSuccess data:image/png;base64,"));

        ctrl.getPhoneLoginCode(game, "", "", result);
        assertEquals("onFailed 请输入手机号", answer());
        ctrl.getPhoneLoginCode(game, "1380013800", "", result);
        assertEquals("onFailed 请输入正确的手机号", answer());
        ctrl.getPhoneLoginCode(game, "13800138000", "", result);
        assertEquals("onSuccess", answer());
        assertTrue(HYGameRoutes.smsCodes.containsKey("13800138000"));

        HYGameRoutes.config.put("is_captcha", "true");
        ctrl.getPhoneLoginCode(game, "13800138001", "", result);
        assertEquals("onFailed 401", answer());
        HYGameRoutes.captchas.clear();
        ctrl.getPicCodeCtrl(game, result);
        answer();
        ctrl.getPhoneLoginCode(game, "13800138001", HYGameRoutes.captchas.values().iterator().next(), result);
        assertEquals("onSuccess", answer());
        HYGameRoutes.config.put("is_captcha", "false");

        ctrl.findPwdByPhoneCode(game, "", "", result);
        assertEquals("onFailed 请输入手机号", answer());
        ctrl.findPwdByPhoneCode(game, "138", "", result);
        assertEquals("onFailed 请输入正确的手机号", answer());
        ctrl.findPwdByPhoneCode(game, "13700000000", "", result);
        assertEquals("onFailed 该手机号未绑定账号", answer());

        ctrl.findPwdByEmailCode(game, "", result);
        assertEquals("onFailed 请输入邮箱", answer());
        ctrl.findPwdByEmailCode(game, "player.example.com", result);
        assertEquals("onFailed 邮箱格式错误", answer());
        ctrl.findPwdByEmailCode(game, "player@example.com", result);
        assertEquals("onSuccess", answer());
    }

    @Test
    public void deviceVerificationIsSkippedOnAKnownDevice() throws Exception {
        HYGameRoutes.config.put("devicelogin", "1");
        init();
        signUp("device01", "secret01");
        awaitToast("设备验证通过，登录成功");
        int toasts = ShadowToast.shownToastCount();
        allowNextLogin();
        HYGameLoginCtrl.instance().login(game, "device01", "secret01", userCb);
        await("onLoginSuccess");
        idle(300);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void tokenRefreshRenewsTheTokenAndLogsOutWhenItFails() throws Exception {
        init();
        final String first = signUp("refresh01", "secret01")[2];
        Field field = HYGameLoginCtrl.class.getDeclaredField("refreshTokenThread");
        field.setAccessible(true);
        Thread refresher = (Thread) field.get(null);
        refresher.interrupt(); // the 2-hour wait is over
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                String token = HYGameSettings.instance().accessToken;
                return token != null && !token.equals(first) && HYGameRoutes.tokens.containsKey(token);
            }
        }, "new token");

        HYGameRoutes.tokens.clear();
        refresher.interrupt();
        await("onLogoutSuccess");
        assertNull(HYGameSettings.instance().accessToken);
    }
}

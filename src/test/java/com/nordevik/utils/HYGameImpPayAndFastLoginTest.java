package com.nordevik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mox.ymaz.wxapi.WXEntryActivity;
import com.nordevik.HYGameTestCase;
import com.nordevik.ctrls.HYGameBoxCtrl;
import com.nordevik.ctrls.HYGameWechatCtrl;
import com.nordevik.views.activitys.BoxLoginActivity;
import com.nordevik.views.activitys.ContainerActivity;

import host.HYGameRoutes;
import host.PlatformServer;
import host.Sandbox;
import host.WeChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HYGameImpPayAndFastLoginTest extends HYGameTestCase {

    /** The last broadcast of this type that the game sent the box app. */
    private static Intent toBox(String type) {
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (HYGameBoxCtrl.BOX_ACTION.equals(intent.getAction()) && type.equals(intent.getStringExtra("type"))) {
                last = intent;
            }
        }
        assertNotNull("no " + type + " broadcast to the box", last);
        return last;
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private ContainerActivity payScreen() {
        imp.impPay("cp1", "60钻石", "p60", "6", 1, "ext", "s1", "r1", "1", "Hero");
        return nextScreen();
    }

    @Test
    public void payShowsTheOrdersPageAndClosingAnswersWhetherItIsPaid() throws Exception {
        init();
        signUp("payer01", "secret01");
        ContainerActivity screen = payScreen();
        String orderId = screen.getIntent().getStringExtra("HYGame_Order_Id");
        final ShadowWebView page = shadowOf((WebView) view(screen.getWindow().getDecorView(), "nordevik_pay_webview"));
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                return page.getLastLoadedUrl() != null;
            }
        }, "pay page");
        assertEquals(PlatformServer.base() + "/pay/" + orderId, page.getLastLoadedUrl());
        click(screen.getWindow().getDecorView(), "nordevik_pay_close");
        assertEquals("onPayFailed 202 订单未支付", String.join(" ", await("onPayFailed")));
        assertTrue(screen.isFinishing());

        screen = payScreen();
        orderId = screen.getIntent().getStringExtra("HYGame_Order_Id");
        HYGameRoutes.markPaid(orderId);
        screen.onBackPressed();
        assertEquals("onPaySuccess {\"code\":\"0\",\"msg\":\"close web pay\"}", String.join(" ", await("onPaySuccess")));
        awaitToast("支付成功");
        assertEquals(orderId, toBox("order").getStringExtra("order_id"));
    }

    @Test
    public void payRefusesEachEmptyField() throws Exception {
        init();
        String[] messages = {"价格不能为空", "商品名不能为空", "商品id不能为空", "服务器id不能为空", "角色id不能为空", "角色名不能为空"};
        for (int i = 0; i < messages.length; i++) {
            String[] f = {"6", "60钻石", "p60", "s1", "r1", "Hero"};
            f[i] = "";
            imp.impPay("cp1", f[1], f[2], f[0], 1, "", f[3], f[4], "1", f[5]);
            awaitToast(messages[i]);
        }
    }

    /** WeChat answers the auth request: its SDK's channel, sent from WeChat, starts the app's WXEntryActivity. */
    private WXEntryActivity weChatAnswers(String code) {
        WeChat.answer(game, code);
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void weChatLoginSaysTheAppIsMissingAndLogsInWithWeChatsAnswer() throws Exception {
        HYGameRoutes.config.put("new_login_type", "4");
        init();
        imp.impLogin();
        ContainerActivity screen = nextScreen();
        click(screen.getWindow().getDecorView(), "nordevik_wx_login_bt_login");
        awaitToast("您还未安装微信客户端");
        assertTrue(weChatAnswers(HYGameRoutes.oneTimeCode("WX", "o" + System.nanoTime())).isFinishing());
        String name = await("onLoginSuccess")[3];
        assertTrue(HYGameSettings.instance().isRegister);
        awaitToast("欢迎回来，" + name);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oneWeChatUserIsOneAccountAndFailuresAreReported() throws Exception {
        init();
        HYGameWechatCtrl.instance().startWechatLogin(game, result);
        await("onFailed");
        String openId = "o" + System.nanoTime();
        weChatAnswers(HYGameRoutes.oneTimeCode("WX", openId));
        String userId = await("onLoginSuccess")[1];
        String again = HYGameRoutes.oneTimeCode("WX", openId);
        weChatAnswers(again);
        assertEquals(userId, await("onLoginSuccess")[1]);
        assertFalse(HYGameSettings.instance().isRegister);
        weChatAnswers(again);
        assertEquals("onFailed 授权码已使用", String.join(" ", await("onFailed")));
        weChatAnswers(null);
        assertEquals("onFailed 微信登录失败：用户取消", String.join(" ", await("onFailed")));
    }

    @Test
    public void oneKeyLoginShowsTheSimsNumberAndLogsInItsAccount() throws Exception {
        String phone = String.format("131%08d", System.nanoTime() % 100000000);
        ShadowTelephonyManager sim = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("46001");
        sim.setLine1Number(phone);
        HYGameRoutes.config.put("new_local_mobile_login", "true");
        init();
        imp.impLogin();
        ContainerActivity screen = nextScreen();
        View root = screen.getWindow().getDecorView();
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(root, "nordevik_pns_login_tv_number"));
        assertEquals("中国联通提供认证服务", text(root, "nordevik_pns_login_tv_slogan"));
        click(root, "nordevik_pns_login_tv_protocol");
        Intent terms = shadowOf(screen).getNextStartedActivity();
        assertEquals(3, code(terms));
        assertEquals("联通统一认证服务条款", terms.getStringExtra("SJXY_TITLE"));
        assertEquals("https://opencloud.wostore.cn/authz/resource/html/disclaimer.html", terms.getStringExtra("SJXY_URL"));
        click(root, "nordevik_pns_login_bt_login");
        String userId = await("onLoginSuccess")[1];
        assertTrue(screen.isFinishing());
        assertEquals(userId, toBox("register").getStringExtra("user_id"));
        assertTrue(HYGameSettings.instance().isBindPhone);
    }

    @Test
    public void withoutASimLoginFallsBackToPhoneLogin() throws Exception {
        HYGameRoutes.config.put("new_local_mobile_login", "true");
        init();
        assertFalse(HYGameSettings.instance().isSupportPnsLogin);
        imp.impLogin();
        assertEquals(4, code(nextStarted()));
    }

    private void boxSettings() {
        HYGameRoutes.config.put("new_local_mobile_login", "true");
        HYGameRoutes.config.put("fast_login_type", "1");
        HYGameRoutes.config.put("new_login_type", "1,2,3,5");
        init();
    }

    @Test
    public void theBoxsCodeLogsInOnceAndTheBoxHearsOfLoginAndRole() throws Exception {
        boxSettings();
        signUp("boxer01", "secret01");
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        game.setIntent(new Intent().putExtra(HYGameBoxCtrl.BOX_LOGIN_CODE, HYGameRoutes.oneTimeCode("BX", "boxer01")));
        imp.impLogin();
        String[] login = await("onLoginSuccess");
        assertEquals("boxer01", login[3]);
        assertEquals(login[1], toBox("login").getStringExtra("user_id"));
        imp.createRole("r1", "Hero", "1", "s1", "Server1", "1700000000");
        assertEquals("Hero", toBox("role_create").getStringExtra("role_name"));

        imp.loginStep1();
        assertEquals("onLoginFailed -1 授权码已使用", String.join(" ", await("onLoginFailed")));
    }

    @Test
    public void withoutABoxCodeTheBoxScreenOffersTheBoxAppOrAnotherLogin() throws Exception {
        boxSettings();
        imp.impLogin();
        BoxLoginActivity screen = Robolectric.buildActivity(BoxLoginActivity.class, nextStarted()).setup().get();
        View root = screen.getWindow().getDecorView();
        click(root, "nordevik_box_login_bt_open");
        awaitToast("您还未安装游戏盒子，请先安装");
        click(root, "nordevik_box_login_tv_other");
        assertEquals(1, code(shadowOf(screen).getNextStartedActivity()));
        assertTrue(screen.isFinishing());
    }
}

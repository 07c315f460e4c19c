package com.nordevik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordevik.HYGameTestCase;
import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.tools.UserDBManager;
import com.nordevik.views.HYGameFloatDialog;
import com.nordevik.views.HYGamelPrivacyTipsDialog;
import com.nordevik.views.login.HYGameCLPnsBindDialog;
import com.nordevik.views.login.HYGamePhoneBindDialog;
import com.nordevik.views.activitys.ContainerActivity;

import host.HYGameRoutes;
import host.PlatformServer;
import host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HYGameImpTest extends HYGameTestCase {

    @Test
    public void initReadsTheConfigDownloadsThePicturesAndFailsWithTheServerDown() throws Exception {
        HYGameRoutes.config.put("first_login_type", "1");
        HYGameRoutes.config.put("new_login_type", "1,4");
        init();
        assertEquals(1, HYGameSettings.instance().firstLoginType);
        assertEquals(Arrays.asList(1, 4), HYGameSettings.instance().newLoginType);
        final File sdk = new File(game.getFilesDir(), "sjsdk");
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                return new File(sdk, "logo_landscape.png").length() > 0 && new File(sdk, "logo_portrait.png").exists()
                        && new File(sdk, "float_normal.png").exists() && imp.getShiMingRenZhengFlag()
                        && HYGameRoutes.reports.toString().contains("data/install");
            }
        }, "pictures, anti-addiction flags and install report");
        assertTrue(imp.getFangChengMiFlag());

        PlatformServer.stop();
        try {
            imp.impInit(game, callBack);
            assertEquals("onInitFailed -403 -403", String.join(" ", await("onInitFailed")));
        } finally {
            PlatformServer.start();
        }
    }

    @Test
    public void loginOpensItsScreenAfterAFailedInitWithoutTheLogos() throws Exception {
        PlatformServer.stop();
        try {
            imp.impInit(game, callBack);
            await("onInitFailed");
        } finally {
            PlatformServer.start();
        }
        imp.impLogin();
        nextStarted();
    }

    /** "Switch account": a new account login screen; logs in with the name and password. */
    private void logInOnANewScreen(String name, String password) throws Exception {
        allowNextLogin();
        imp.setSwitchUserClick(true);
        imp.loginStep1();
        View root = nextScreen().getWindow().getDecorView();
        type(root, "nordevik_account_login_et_account", name);
        type(root, "nordevik_account_login_et_password", password);
        click(root, "nordevik_account_login_bt_login");
    }

    @Test
    public void accountLoginRegistersLogsInAndRefusesAWrongPassword() throws Exception {
        init();
        imp.impLogin();
        ContainerActivity screen = nextScreen();
        View root = screen.getWindow().getDecorView();
        type(root, "nordevik_account_login_et_account", "player01");
        type(root, "nordevik_account_login_et_password", "secret01");
        click(root, "nordevik_account_login_tv_register");
        String[] first = await("onLoginSuccess");
        assertEquals("player01", first[3]);
        awaitToast("欢迎回来，player01");
        assertTrue(screen.isFinishing());
        assertEquals("player01", UserDBManager.getInstance().getAllUserInfo().get(0).getUsername());

        logInOnANewScreen("player01", "wrong01");
        awaitToast("密码错误");
        logInOnANewScreen("player01", "secret01");
        assertEquals(first[1], await("onLoginSuccess")[1]);
    }

    @Test
    public void quickGameRegistersARandomAccountAndSavesItsCard() throws Exception {
        init();
        imp.impLogin();
        click(nextScreen().getWindow().getDecorView(), "nordevik_account_login_tv_quick");
        String name = await("onLoginSuccess")[3];
        assertTrue(name.matches("hy\\d{6}"));
        assertTrue(new File(game.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png").length() > 0);
        assertEquals(name, UserDBManager.getInstance().getAllUserInfo().get(0).getUsername());
    }

    @Test
    public void loginScreenWantsTheAgreementAndIgnoresADoubleClick() throws Exception {
        game.getSharedPreferences("jh_init_info", 0).edit().putString("init_info",
                "{\"privacy_info\":{\"data\":{\"default_checked_status\":\"0\",\"agreement_url\":\"http://127.0.0.1/terms\"}}}").commit();
        init();
        imp.impLogin();
        View root = nextScreen().getWindow().getDecorView();
        assertFalse(((CheckBox) view(root, "nordevik_account_login_checkbox")).isChecked());
        type(root, "nordevik_account_login_et_account", "player02");
        type(root, "nordevik_account_login_et_password", "secret02");
        click(root, "nordevik_account_login_bt_login");
        click(root, "nordevik_account_login_bt_login");
        awaitToast("请先阅读并同意用户协议和隐私政策");
        assertEquals(1, ShadowToast.shownToastCount());
        Thread.sleep(2000);
        click(root, "nordevik_account_login_bt_login");
        idle(100);
        assertEquals(2, ShadowToast.shownToastCount());

        click(root, "nordevik_account_login_tv_agreement");
        Intent terms = shadowOf(game).getNextStartedActivity();
        assertEquals(3, code(terms));
        assertEquals("http://127.0.0.1/terms", terms.getStringExtra("SJXY_URL"));
        assertEquals("用户协议", terms.getStringExtra("SJXY_TITLE"));
    }

    @Test
    public void autoLoginTakesTheNewestAccountAndSwitchGoesToAccountLogin() throws Exception {
        init();
        signUp("older01", "secret01");
        signUp("newer01", "secret02");
        allowNextLogin();
        imp.impLogin();
        ContainerActivity screen = nextScreen();
        View root = screen.getWindow().getDecorView();
        assertEquals("账号：newer01", ((TextView) view(root, "nordevik_auto_login_account")).getText().toString());
        assertEquals("newer01", await("onLoginSuccess")[3]);
        assertTrue(screen.isFinishing());

        imp.impLogin();
        click(nextScreen().getWindow().getDecorView(), "nordevik_auto_login_tv_switch");
        assertEquals(1, code(nextScreen().getIntent()));
    }

    @Test
    public void autoLoginWithoutASavedAccountGoesToTheLoginScreen() throws Exception {
        init();
        UserDBManager.getInstance().init(game);
        Robolectric.buildActivity(ContainerActivity.class, new Intent(game, ContainerActivity.class).putExtra("FUNCTION_CODE", 9)).setup();
        idle(2500);
        assertEquals(1, code(nextStarted()));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        init();
        String token = signUp("leaver01", "secret01")[2];
        imp.impLogout();
        await("onLogoutSuccess");
        assertEquals(null, HYGameSettings.instance().accessToken);
        assertFalse(HYGameSettings.instance().isLogined);
        assertFalse(HYGameRoutes.tokens.containsKey(token));
    }

    @Test
    public void floatBallSitsWhereTheServerSaysAndShowsTheRedDot() throws Exception {
        HYGameRoutes.config.put("uc_y", "0.5");
        init();
        signUp("floater1", "secret01");
        imp.impShowUserCenter();
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof HYGameFloatDialog
                        && view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "nordevik_float_red_dot").getVisibility() == View.VISIBLE;
            }
        }, "float ball with red dot");
        Dialog ball = ShadowDialog.getLatestDialog();
        assertEquals(0, ball.getWindow().getAttributes().x);
        assertEquals(game.getWindowManager().getDefaultDisplay().getHeight() / 2, ball.getWindow().getAttributes().y);
        imp.impHideUserCenter();
        idle(100);
        assertFalse(ball.isShowing());
    }

    private void awaitReport(final String text) {
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                return HYGameRoutes.reports.toString().contains(text);
            }
        }, "report " + text + " in " + HYGameRoutes.reports);
    }

    @Test
    public void roleDataReachesTheServerAndRoleLoginOffersThePhoneBinding() throws Exception {
        init();
        String userId = signUp("roleplay1", "secret01")[1];
        imp.createRole("r1", "Hero", "1", "s1", "Server1", "1700000000");
        awaitReport("role/create {access_token=" + HYGameSettings.instance().accessToken);
        imp.roleLevelUp("r1", "Hero", "2", "s1", "Server1", "1700000000");
        awaitReport("role_level=2, role_name=Hero, server_id=s1, server_name=Server1");
        imp.roleLogin("r1", "Hero", "2", "s1", "Server1", "1700000000");
        awaitReport("role/login");
        awaitReport("data/phone_bind_popup {access_token");
        awaitDialog(HYGamePhoneBindDialog.class);
        assertTrue(HYGameRoutes.reports.toString().contains("user_id=" + userId));
    }

    @Test
    public void phoneBindingChecksThePhoneAsksForAPictureOn401AndBinds() throws Exception {
        HYGameRoutes.config.put("is_captcha", "true");
        init();
        String userId = signUp("binder01", "secret01")[1];
        imp.showBindPhoneViewImp(game, result);
        View root = awaitDialog(HYGamePhoneBindDialog.class).getWindow().getDecorView();
        type(root, "nordevik_phone_bind_et_phone", "1391234");
        click(root, "nordevik_phone_bind_bt_getCode");
        awaitToast("请输入正确的手机号");
        type(root, "nordevik_phone_bind_et_phone", "");
        click(root, "nordevik_phone_bind_bt_confirm");
        awaitToast("请输入手机号");

        Thread.sleep(2000);
        HYGameRoutes.captchas.clear();
        type(root, "nordevik_phone_bind_et_phone", "13912345678");
        click(root, "nordevik_phone_bind_bt_getCode");
        final View picture = view(root, "nordevik_phone_bind_rl_pic_code");
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                return picture.getVisibility() == View.VISIBLE;
            }
        }, "picture captcha");
        type(root, "nordevik_phone_bind_picrl_et_code", HYGameRoutes.captchas.values().iterator().next());
        click(root, "nordevik_phone_bind_picrl_submit");
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                return HYGameRoutes.smsCodes.containsKey("13912345678") && picture.getVisibility() == View.GONE;
            }
        }, "SMS code");
        type(root, "nordevik_phone_bind_et_code", HYGameRoutes.smsCodes.get("13912345678"));
        click(root, "nordevik_phone_bind_bt_confirm");
        awaitToast("绑定成功");
        await("onSuccess");
        assertTrue(HYGameSettings.instance().isBindPhone);
        awaitReport("data/phone_bind_popup {access_token=" + HYGameSettings.instance().accessToken + ", action=bind");

        // the bound phone is an account name now: phone + password login
        allowNextLogin();
        HYGameLoginCtrl.instance().login(game, "13912345678", "secret01", userCb);
        String[] phoneLogin = await("onLoginSuccess");
        assertEquals(userId, phoneLogin[1]);
        assertEquals("13912345678", phoneLogin[3]);
    }

    @Test
    public void oneKeyBindingTakesTheSimsNumberAfterTheAgreement() throws Exception {
        ShadowTelephonyManager sim = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("46000");
        sim.setLine1Number("13800138000");
        HYGameRoutes.config.put("new_local_mobile_login", "true");
        HYGameRoutes.config.put("is_alert_terms", "true");
        init();
        assertTrue(HYGameSettings.instance().isSupportPnsLogin);
        signUp("onekey01", "secret01");
        imp.showBindPhoneViewImp(game, result);
        View root = awaitDialog(HYGameCLPnsBindDialog.class).getWindow().getDecorView();
        assertEquals("138****8000", ((TextView) view(root, "nordevik_cl_pns_bind_tv_number")).getText().toString());
        assertEquals("中国移动提供认证服务", ((TextView) view(root, "nordevik_cl_pns_bind_tv_slogan")).getText().toString());
        click(root, "nordevik_cl_pns_bind_bt_bind");
        click(awaitDialog(HYGamelPrivacyTipsDialog.class).getWindow().getDecorView(), "nordevik_privacy_tips_agree");
        assertTrue(((CheckBox) view(root, "nordevik_cl_pns_bind_checkbox")).isChecked());
        click(root, "nordevik_cl_pns_bind_bt_bind");
        assertEquals("onSuccess 绑定成功", String.join(" ", await("onSuccess")));
        assertTrue(HYGameSettings.instance().isBindPhone);
    }
}

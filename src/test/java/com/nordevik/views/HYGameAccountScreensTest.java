package com.nordevik.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordevik.HYGameTestCase;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.login.HYGameCLPnsBindDialog;

import host.HYGameRoutes;
import host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.net.URL;

/** The agreement, phone login, user centre, real-name and device verification screens. */
@RunWith(RobolectricTestRunner.class)
public class HYGameAccountScreensTest extends HYGameTestCase {

    private final HYGameSmrzResult smrz = new HYGameSmrzResult() {
        public void onSuccess(String info) {
            calls.add("smrz onSuccess " + info);
        }

        public void onFailed(String info) {
            calls.add("smrz onFailed " + info);
        }
    };

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static String page(View root) {
        return shadowOf((WebView) view(root, "nordevik_web_page_wv")).getLastLoadedUrl();
    }

    private static void awaitVisible(final View view, final boolean visible) {
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                return (view.getVisibility() == View.VISIBLE) == visible;
            }
        }, view + " visible " + visible);
    }

    private static void awaitSms(final String phone) {
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                return HYGameRoutes.smsCodes.containsKey(phone);
            }
        }, "SMS code to " + phone);
    }

    /** A wrong code is refused with the server's message; then the code sent to the phone is typed. */
    private static void typeAWrongThenTheRightCode(View root, String field, String button, String phone) throws Exception {
        type(root, field, "000000");
        click(root, button);
        awaitToast("验证码错误");
        Thread.sleep(2000);
        type(root, field, HYGameRoutes.smsCodes.get(phone));
        click(root, button);
    }

    @Test
    public void agreementPageShowsTheCarrierTermsAndClosesBackToTheBindingDialog() throws Exception {
        ShadowTelephonyManager sim = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("46000");
        sim.setLine1Number("13800138000");
        HYGameRoutes.config.put("new_local_mobile_login", "true");
        init();
        signUp("terms01", "secret01");
        imp.showBindPhoneViewImp(game, result);
        Dialog dialog = awaitDialog(HYGameCLPnsBindDialog.class);
        click(dialog.getWindow().getDecorView(), "nordevik_cl_pns_bind_tv_pns_protocol");
        ContainerActivity screen = nextScreen();
        View root = screen.getWindow().getDecorView();
        assertEquals("中国移动认证服务条款", text(root, "nordevik_web_page_tv_title"));
        assertEquals("https://wap.cmpassport.com/resources/html/contract.html", page(root));
        click(root, "nordevik_web_page_close");
        assertTrue(screen.isFinishing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void phoneLoginAsksForAPictureOn401AndRegistersANewPhone() throws Exception {
        HYGameRoutes.config.put("first_login_type", "1");
        HYGameRoutes.config.put("is_captcha", "true");
        init();
        imp.impLogin();
        ContainerActivity screen = nextScreen();
        View root = screen.getWindow().getDecorView();
        type(root, "nordevik_phone_login_et_phone", "1380013");
        click(root, "nordevik_phone_login_bt_getCode");
        awaitToast("请输入正确的手机号");

        Thread.sleep(2000);
        HYGameRoutes.captchas.clear();
        type(root, "nordevik_phone_login_et_phone", "13700137000");
        click(root, "nordevik_phone_login_bt_getCode");
        View picture = view(root, "nordevik_phone_login_ll_pic_code");
        awaitVisible(picture, true);
        type(root, "nordevik_phone_login_et_pic_code", HYGameRoutes.captchas.values().iterator().next());
        click(root, "nordevik_phone_login_bt_pic_submit");
        awaitSms("13700137000");
        awaitVisible(picture, false);
        assertTrue(!view(root, "nordevik_phone_login_bt_getCode").isEnabled());

        typeAWrongThenTheRightCode(root, "nordevik_phone_login_et_code", "nordevik_phone_login_bt_login", "13700137000");
        assertEquals("13700137000", await("onLoginSuccess")[3]);
        assertTrue(HYGameSettings.instance().isRegister);
        assertTrue(new File(game.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "13700137000.png").length() > 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void floatBallTappedTwiceOpensTheUserCentreAndImpOpensTheBbs() throws Exception {
        init();
        signUp("centre01", "secret01");
        imp.impShowUserCenter();
        View ball = view(awaitDialog(HYGameFloatDialog.class).getWindow().getDecorView(), "nordevik_floatButton");
        for (int tap = 0; tap < 2; tap++) {
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        View centre = nextScreen().getWindow().getDecorView();
        assertEquals("用户中心", text(centre, "nordevik_web_page_tv_title"));
        assertTrue(page(centre).contains("access_token=" + HYGameSettings.instance().accessToken));
        assertTrue(new String(new URL(page(centre)).openStream().readAllBytes(), "UTF-8").contains("centre01"));

        imp.impOpenGameBBS();
        View bbs = nextScreen().getWindow().getDecorView();
        assertEquals("游戏论坛", text(bbs, "nordevik_web_page_tv_title"));
        assertTrue(new String(new URL(page(bbs)).openStream().readAllBytes(), "UTF-8").contains("<h3>游戏论坛</h3>"));
    }

    @Test
    public void realNameRefusesAnEmptyFieldAndKeepsTheNameOnTheAccount() throws Exception {
        init();
        String token = signUp("realname1", "secret01")[2];
        imp.showShiMingRenZhengView(game, 1, smrz);
        ContainerActivity screen = nextScreen();
        View root = screen.getWindow().getDecorView();
        assertEquals(View.GONE, view(root, "nordevik_smrz_close").getVisibility());
        type(root, "nordevik_smrz_et_name", "张三");
        click(root, "nordevik_smrz_bt_submit");
        awaitToast("请输入身份证号");
        Thread.sleep(2000);
        type(root, "nordevik_smrz_et_id", "11010519491231002x");
        click(root, "nordevik_smrz_bt_submit");
        assertEquals("smrz onSuccess 实名认证成功", String.join(" ", await("smrz")));
        assertTrue(screen.isFinishing());
        assertEquals("11010519491231002X", HYGameRoutes.tokens.get(token).idNumber);

        // without the flag the form may be closed
        imp.showShiMingRenZhengView(game, 0, smrz);
        click(nextScreen().getWindow().getDecorView(), "nordevik_smrz_close");
        assertEquals("smrz onFailed close", String.join(" ", await("smrz")));
    }

    @Test
    public void aNewDeviceConfirmsTheLoginWithACodeSentToTheBoundPhone() throws Exception {
        HYGameRoutes.config.put("devicelogin", "1");
        init();
        String token = signUp("device02", "secret01")[2];
        awaitToast("设备验证通过，登录成功"); // no phone: done at once
        HYGameRoutes.tokens.get(token).phone = "13911112222";
        File known = new File(game.getFilesDir(), "sjsdk/users/device02");
        assertTrue(known.delete()); // as on another device

        allowNextLogin();
        imp.impLogin();
        nextScreen(); // auto login
        ContainerActivity screen = nextScreen();
        View root = screen.getWindow().getDecorView();
        assertTrue(text(root, "nordevik_device_verification_tv_phone").contains("139****2222"));
        click(root, "nordevik_device_verification_bt_getCode");
        awaitSms("13911112222");
        typeAWrongThenTheRightCode(root, "nordevik_device_verification_et_code", "nordevik_device_verification_bt_confirm", "13911112222");
        assertEquals("device02", await("onLoginSuccess")[3]);
        assertTrue(screen.isFinishing());
        assertTrue(known.exists());
    }
}

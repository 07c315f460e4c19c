package com.gartavia.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.status.JuHeStatus;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.nordevik.android.platform.MainActivityTest;

import host.Game;
import host.JuHeRoutes;
import host.PlatformServer;
import host.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The branches of the JuHe login chain, after the channel's login (the game's start plays Unity and the player). */
@RunWith(RobolectricTestRunner.class)
public class JuHeLoginCtrlTest {

    private final Game game = new Game();

    @Before
    public void start() throws Exception {
        MainActivityTest.start(game);
    }

    private String text(String idName) {
        return ((TextView) game.find(idName)).getText().toString();
    }

    /** The minor's real-name notice names the day's limit; its button logs the minor in. */
    private void minorAgrees(final String minutes) throws Exception {
        assertTrue(game.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return game.find("message") != null && text("message").endsWith(minutes + "分钟");
            }
        }, 10000));
        game.command("click button2");
        game.await("\"resultCode\":101", 10000);
    }

    @Test
    public void aRefusedLoginAnswersTheServersMessage() throws Exception {
        JuHeRoutes.config.put("login_notice", "停服维护中");
        MainActivityTest.login(game, "adult11", MainActivityTest.ADULT);
        assertTrue(game.await("{\"resultCode\":100", 10000).contains("erorcode=-20001 errormsg=停服维护中"));
    }

    @Test
    public void aMinorWithoutGameTimeGetsTheAntiAddictionDialogAndIsLoggedOut() throws Exception {
        JuHeRoutes.config.put("minor_minutes", "0");
        MainActivityTest.login(game, "minor11", MainActivityTest.MINOR);
        assertTrue(game.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return game.find("alertTitle") != null;
            }
        }, 10000));
        assertEquals("实名限制", text("alertTitle"));
        assertEquals("您是未成年用户，每日游戏时间不超过0分钟", text("message"));
        game.command("click button2");
        assertTrue(game.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return game.find("alertTitle") != null && text("alertTitle").equals("防沉迷提示");
            }
        }, 5000));
        game.command("click button1");
        game.await("\"resultCode\":102", 5000);
        assertFalse(game.printed.toString().contains("\"resultCode\":101"));
    }

    @Test
    public void anAccountWithoutRealNameGetsTheRealNameScreenAndLogsInAfterIt() throws Exception {
        MainActivityTest.login(game, "nobody11", null);
        game.command("wait 500");
        assertFalse(game.printed.toString().contains("\"resultCode\":10"));
        game.command("type nordevik_smrz_et_name 李四");
        game.command("type nordevik_smrz_et_id " + MainActivityTest.ADULT);
        game.command("click nordevik_smrz_bt_submit");
        game.await("\"resultCode\":101", 10000);
    }

    @Test
    public void aNetworkFailureAnswersOnTheMainThread() throws Exception {
        final List<String> answers = new ArrayList<String>();
        game.command("action {\"id\":\"init\"}");
        game.await("\"resultCode\":1,", 10000);
        game.command("wait 1000"); // no request in flight when the server goes down
        PlatformServer.stop();
        OnLoginCallBack failed = new OnLoginCallBack() {
            @Override
            public void onLoginSuccess(JuHeUserInfo info) {
            }

            @Override
            public void onLoginFailed(String error_code, String error_msg, String error_ext) {
                answers.add(Looper.getMainLooper().isCurrentThread() + " " + error_code + " " + error_msg);
            }

            @Override
            public void onLogoutSuccess(String msg) {
            }
        };
        JuHeLoginCtrl.instance().startLogin(game.main(), new ChannelUserInfo("1", "a", "t", "d"), failed);
        JuHeStatus.instance().userInfo = new JuHeUserInfo();
        JuHeSdk.getInstance().doJuHeInsideLogin(failed);
        JuHeLoginCtrl.instance().doJuHeLogout(game.main(), new OnLogoutCallBack() {
            @Override
            public void onLogoutSuccess(String msg) {
            }

            @Override
            public void onLogoutFailed(String msg) {
                answers.add(Looper.getMainLooper().isCurrentThread() + " " + msg);
            }
        });
        assertTrue(game.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return answers.size() == 3;
            }
        }, 10000));
        assertEquals(2, Collections.frequency(answers, "true -5 data from jhserver is null"));
        assertTrue(answers.contains("true data from jhserver is null"));
    }

    @Test
    public void aMinorLogsOutAndInAgainUnderTheDaysLimitOfNow() throws Exception {
        MainActivityTest.login(game, "minor12", MainActivityTest.MINOR);
        minorAgrees("60");
        final JuHeRoutes.User user = JuHeRoutes.users.values().iterator().next();
        Sandbox.Condition beat = new Sandbox.Condition() {
            @Override
            public boolean met() {
                return user.heartbeats > 0;
            }
        };
        if (!game.until(beat, 3000)) { // the heart thread of an earlier login sleeps between beats: wake it
            MainActivityTest.interrupt(JuHeLoginCtrl.class, "heartThread");
            assertTrue(game.until(beat, 3000));
        }
        game.command("action {\"id\":\"logout\"}");
        game.await("\"resultCode\":102", 5000);
        MainActivityTest.interrupt(JuHeLoginCtrl.class, "heartThread"); // its sleep ends while nobody is logged in
        final int beats = user.heartbeats;
        JuHeRoutes.config.put("minor_minutes", "90");
        MainActivityTest.logInAgain(game, "minor12");
        minorAgrees("90");
        assertTrue(game.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return user.heartbeats > beats;
            }
        }, 3000));
    }
}

package com.gartavia.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.nordevik.android.platform.MainActivityTest;

import host.Game;
import host.HYGameRoutes;
import host.JuHeRoutes;
import host.PlatformServer;
import host.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The branches of the JuHe login chain, after the channel's login (the game's start plays Unity and the player). */
@RunWith(RobolectricTestRunner.class)
public class JuHeLoginCtrlTest {

    private final Game game = new Game();

    @Before
    public void start() throws Exception {
        JuHeRoutes.defaults();
        HYGameRoutes.defaults();
        JuHeStatus.instance().userInfo = null;
        JuHeAppInfo.instance().setNewParams(null, null, null);
        game.start();
    }

    private String text(String idName) {
        return ((TextView) game.find(idName)).getText().toString();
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
    public void anAccountWithoutRealNameGetsTheRealNameScreen() throws Exception {
        MainActivityTest.login(game, "nobody11", null);
        game.await("FUNCTION_CODE=8", 10000);
        game.command("wait 500");
        assertFalse(game.printed.toString().contains("\"resultCode\":10"));
    }

    @Test
    public void aNetworkFailureAnswersOnTheMainThread() throws Exception {
        final List<String> answers = new ArrayList<String>();
        PlatformServer.stop();
        JuHeLoginCtrl.instance().startLogin(game.main(), new ChannelUserInfo("1", "a", "t", "d"), new OnLoginCallBack() {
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
        });
        JuHeStatus.instance().userInfo = new JuHeUserInfo();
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
                return answers.size() == 2;
            }
        }, 10000));
        assertTrue(answers.contains("true -5 data from jhserver is null"));
        assertTrue(answers.contains("true data from jhserver is null"));
    }
}

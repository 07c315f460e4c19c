package com.nordevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.activitys.ContainerActivity;

import host.HYGameRoutes;
import host.PlatformServer;
import host.Sandbox;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Drives HYGameImp as the JuHe container will: a game Activity, a HYGameCallBack that records what it gets. */
public abstract class HYGameTestCase {

    protected final List<String> calls = new CopyOnWriteArrayList<String>();
    protected Activity game;
    protected HYGameImp imp;

    protected final HYGameCallBack callBack = new HYGameCallBack() {
        public void onInitSuccess(String info) {
            calls.add("onInitSuccess");
        }

        public void onInitFailed(String code, String msg, String extra) {
            calls.add("onInitFailed " + code + " " + msg);
        }

        public void onLoginSuccess(String userId, String accessToken, String userName) {
            calls.add("onLoginSuccess " + userId + " " + accessToken + " " + userName);
        }

        public void onLoginFailed(String code, String msg, String extra) {
            calls.add("onLoginFailed " + code + " " + msg);
        }

        public void onLogoutSuccess() {
            calls.add("onLogoutSuccess");
        }

        public void onPaySuccess(JSONObject result) {
            calls.add("onPaySuccess " + result);
        }

        public void onPayFailed(String code, String msg, String extra) {
            calls.add("onPayFailed " + code + " " + msg);
        }
    };

    /** Records "onSuccess <info>" / "onFailed <info>". */
    protected final HYGameCommonResult result = new HYGameCommonResult() {
        public void onSuccess(String info) {
            calls.add("onSuccess " + info);
        }

        public void onFailed(String info) {
            calls.add("onFailed " + info);
        }
    };

    /** Records "failed <msg>" (success reaches the HYGameCallBack). */
    protected final HYGameUserCb userCb = new HYGameUserCb() {
        public void onSuccess(String username, String pwd, String userid, String token, String isBindPhone, String isIdentity) {
        }

        public void onFailed(String msg) {
            calls.add("failed " + msg);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        PlatformServer.start();
    }

    @AfterClass
    public static void stopServer() {
        PlatformServer.stop();
    }

    @Before
    public void setUpGame() throws Exception {
        HYGameRoutes.defaults();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        imp = new HYGameImp();
        allowNextLogin();
    }

    /** Runs the main looper's work for a while. */
    protected static void idle(long millis) {
        Sandbox.until(new Sandbox.Condition() {
            public boolean met() {
                return false;
            }
        }, millis);
    }

    protected static void waitFor(Sandbox.Condition condition, String what) {
        assertTrue("no " + what, Sandbox.until(condition, 15000));
    }

    /** Waits for the callback that starts with prefix, takes it off the list and returns its words. */
    protected String[] await(final String prefix) {
        final String[] found = new String[1];
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                for (String call : calls) {
                    if (call.startsWith(prefix)) {
                        calls.remove(call);
                        found[0] = call;
                        return true;
                    }
                }
                return false;
            }
        }, prefix + " in " + calls);
        return found[0].split(" ");
    }

    protected static void awaitToast(final String text) {
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, "toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
    }

    protected void init() {
        imp.impInit(game, callBack);
        await("onInitSuccess");
    }

    /** Waits for the next Activity that the game starts. */
    protected Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(new Sandbox.Condition() {
            public boolean met() {
                return (next[0] = shadowOf(game).getNextStartedActivity()) != null;
            }
        }, "started activity");
        return next[0];
    }

    /** Plays Android's launcher: creates the next ContainerActivity that the game started. */
    protected ContainerActivity nextScreen() {
        return Robolectric.buildActivity(ContainerActivity.class, nextStarted()).setup().get();
    }

    protected static int code(Intent intent) {
        return intent.getExtras().getInt("FUNCTION_CODE");
    }

    protected static View view(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    protected static void type(View root, String id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    protected static void click(View root, String id) {
        view(root, id).performClick();
    }

    /** HYGameLoginCtrl.login drops a call within 2 s of the last one; the tests' logins are seconds apart. */
    protected static void allowNextLogin() throws Exception {
        Field last = HYGameLoginCtrl.class.getDeclaredField("lastLoginTime");
        last.setAccessible(true);
        last.set(HYGameLoginCtrl.instance(), 0L);
    }

    /** Registers and logs in an account through HYGameLoginCtrl (after init); returns the onLoginSuccess words. */
    protected String[] signUp(String name, String password) throws Exception {
        allowNextLogin();
        UserDBManager.getInstance().init(game);
        HYGameLoginCtrl.instance().register(game, name, password, null, false, new HYGameUserCb() {
            public void onSuccess(String username, String pwd, String userid, String token, String isBindPhone, String isIdentity) {
                HYGameLoginCtrl.instance().login(game, username, pwd, userCb);
            }

            public void onFailed(String msg) {
                userCb.onFailed(msg);
            }
        });
        return await("onLoginSuccess");
    }
}

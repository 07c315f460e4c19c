package com.nordevik.android.platform;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.gartavia.models.JuHeLoginCtrl;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.hydata.HyData;
import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.utils.HYGameImp;

import host.Game;
import host.HYGameRoutes;
import host.JuHeRoutes;
import host.PlatformServer;
import host.Sandbox;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Each job of the game bridge, run through MainActivity as Unity calls it, in the game's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** An adult's and a minor's ID numbers. */
    public static final String ADULT = "110101199003070011";
    public static final String MINOR = "110101201503070018";

    private final Game game = new Game();
    @Rule
    public final TestName test = new TestName();

    @Before
    public void start() throws Exception {
        // the init test asks before the JuHe server has answered the app's init
        if (test.getMethodName().equals("initAnswersTwoThenOneWhenTheSdkIsReady")) {
            PlatformServer.hold("/api/sdk/init");
        }
        start(game);
    }

    /** Starts the game with the server stand-in's defaults and no JuHe login or sub game left from an earlier test. */
    public static void start(Game game) throws Exception {
        JuHeRoutes.defaults();
        HYGameRoutes.defaults();
        JuHeStatus.instance().userInfo = null;
        JuHeAppInfo.instance().setNewParams(null, null, null);
        game.start();
    }

    /**
     * Inits the game, then logs a new account in through the channel's account screen ("login" with launcher 1); the
     * JuHe server sends it to the real-name screen, where it enters the ID number (none: it stays there).
     */
    public static void login(Game game, String account, String idNumber) throws Exception {
        game.command("action {\"id\":\"init\"}");
        game.await("\"resultCode\":1,", 10000);
        game.command("action {\"id\":\"login\",\"launcher\":\"1\"}");
        game.await("FUNCTION_CODE=1", 10000);
        game.command("type nordevik_account_login_et_account " + account);
        game.command("type nordevik_account_login_et_password pass1234");
        game.command("click nordevik_account_login_tv_register");
        game.await("FUNCTION_CODE=8", 10000);
        if (idNumber != null) {
            game.command("type nordevik_smrz_et_name 张三");
            game.command("type nordevik_smrz_et_id " + idNumber);
            game.command("click nordevik_smrz_bt_submit");
        }
    }

    /** After a logout: "login" again, and the account's name and password on the channel's account screen. */
    public static void logInAgain(Game game, String account) throws Exception {
        game.printed.clear();
        game.command("action {\"id\":\"login\"}");
        game.await("FUNCTION_CODE=1", 5000);
        game.command("type nordevik_account_login_et_account " + account);
        game.command("type nordevik_account_login_et_password pass1234");
        game.command("wait 2000"); // the channel's double-click guard
        game.command("click nordevik_account_login_bt_login");
    }

    private static JSONObject data(String line) throws Exception {
        return new JSONObject(line.substring(line.indexOf('{'))).getJSONObject("data");
    }

    public static void interrupt(Class<?> owner, String threadField) throws Exception {
        Field field = owner.getDeclaredField(threadField);
        field.setAccessible(true);
        ((Thread) field.get(null)).interrupt();
    }

    @Test
    public void initAnswersTwoThenOneWhenTheSdkIsReady() throws Exception {
        int started = game.printed.size();
        game.command("action {\"id\":\"init\"}");
        assertEquals(started, game.printed.indexOf("Unity <- SDKMsgDecoder.DataDecoder {\"id\":\"init\",\"resultCode\":2,\"data\":\"\"}"));
        PlatformServer.release("/api/sdk/init");
        game.await("{\"resultCode\":1,\"data\":\"\"}", 10000);
        game.command("action {\"id\":\"init\"}");
        game.await("{\"id\":\"init\",\"resultCode\":1", 1000);
        // the JuHe init wrote the privacy settings that the channel read, and shows the age-fit tip
        assertEquals(PlatformServer.base() + "/juhe/privacy", HYGameImp.instance().getPrivacyUrl());
        assertTrue(HYGameImp.instance().getDefaultCheckedStatus());
        assertNotNull(game.find("juhe_age_fit"));
    }

    @Test
    public void loginShowsTheFloatBallAndLogoutHidesIt() throws Exception {
        login(game, "adult01", ADULT);
        JSONObject data = data(game.await("\"resultCode\":101", 10000));
        JuHeRoutes.User user = JuHeRoutes.users.get(data.getString("uid"));
        assertEquals("adult01", data.getString("userName"));
        assertEquals("hygame", data.getString("channelLabel"));
        assertTrue(data.getString("productCode").matches(user.id + "&1024&\\d+&juhe"));
        assertTrue(data.getString("token").startsWith("jh"));
        assertTrue(game.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return game.find("nordevik_floatButton") != null;
            }
        }, 5000));

        game.command("action {\"id\":\"logout\"}");
        game.await("{\"resultCode\":102,\"data\":\"\"}", 5000);
        assertNull(game.find("nordevik_floatButton"));

        // after a logout the channel asks for an account again; a login without "launcher" works too
        logInAgain(game, "adult01");
        assertEquals(user.id, data(game.await("\"resultCode\":101", 10000)).getString("uid"));
    }

    @Test
    public void aFailedTokenRefreshLogsOut() throws Exception {
        login(game, "adult02", ADULT);
        game.await("\"resultCode\":101", 10000);
        HYGameRoutes.tokens.clear();
        interrupt(HYGameLoginCtrl.class, "refreshTokenThread");
        game.await("\"resultCode\":102", 5000);
    }

    @Test
    public void innerLoginNeedsALoginAndTheSubGamesSecret() throws Exception {
        String sub = "{\"id\":\"innerlogin\",\"packageId\":\"" + JuHeRoutes.SUB_GAME[0] + "\",\"appid\":\"" + JuHeRoutes.SUB_GAME[1] + "\",\"appSecret\":\"";
        game.command("action " + sub + JuHeRoutes.SUB_GAME[2] + "\"}");
        game.await("{\"resultCode\":300", 1000);
        login(game, "adult03", ADULT);
        String main = data(game.await("\"resultCode\":101", 10000)).getString("uid");

        game.command("action " + sub + JuHeRoutes.SUB_GAME[2] + "\"}");
        JSONObject data = data(game.await("\"resultCode\":301", 5000));
        assertFalse(data.getString("uid").equals(main));
        assertTrue(data.getString("productCode").matches(data.getString("uid") + "&1025&\\d+&juhe"));

        game.printed.clear();
        game.command("action " + sub + "wrong\"}");
        assertTrue(game.await("{\"resultCode\":300", 5000).contains("签名错误"));
    }

    @Test
    public void roleDataReachesTheChannelServerOnceTheServerIsNamed() throws Exception {
        login(game, "adult04", ADULT);
        game.await("\"resultCode\":101", 10000);
        game.command("set {\"id\":\"serverid\",\"value\":\"7\"}");
        game.command("action {\"id\":\"loginrole\",\"rName\":\"hero\",\"rId\":\"r1\",\"rLevel\":3,\"cTime\":\"1700000000\",\"uTime\":\"0\"}");
        game.command("set {\"id\":\"servername\",\"value\":\"S7\"}");
        game.command("action {\"id\":\"createrole\",\"rName\":\"hero\",\"rId\":\"r1\",\"cTime\":\"0\"}");
        game.command("action {\"id\":\"loginrole\",\"rName\":\"hero\",\"rId\":\"r1\",\"rLevel\":3,\"cTime\":\"1700000000\",\"uTime\":\"0\"}");
        game.command("action {\"id\":\"levelup\",\"rName\":\"hero\",\"rId\":\"r1\",\"rLevel\":4,\"nTime\":1700000100}");
        game.command("action {\"id\":\"joinguild\",\"guildName\":\"g\",\"joinGuildTime\":\"1700000200\"}");
        assertTrue(game.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return HYGameRoutes.reports.toString().contains("role/level_up");
            }
        }, 5000));
        List<String> roles = new ArrayList<String>();
        for (String report : HYGameRoutes.reports) {
            if (report.startsWith("role/")) {
                roles.add(report.substring(0, report.indexOf(' ')));
                assertTrue(report, report.contains("server_name=S7") && report.contains("role_id=r1"));
            }
        }
        assertEquals("[role/create, role/login, role/level_up]", roles.toString());
    }

    @Test
    public void payOpensThePayPageAndAnswersWhetherTheOrderWasPaid() throws Exception {
        login(game, "adult06", ADULT);
        game.await("\"resultCode\":101", 10000);
        game.command("set {\"id\":\"servername\",\"value\":\"S7\"}");
        game.command("action {\"id\":\"loginrole\",\"rName\":\"hero\",\"rId\":\"r1\",\"cTime\":\"1700000000\",\"uTime\":\"0\"}");
        String pay = "action {\"id\":\"pay\",\"value\":{\"orderId\":\"o1\",\"itemName\":\"gem\",\"chargeName\":\"gem60\","
                + "\"descri\":\"60 gems\",\"itemCount\":1,\"money\":600}}";
        game.command(pay);
        game.await("FUNCTION_CODE=7", 5000);
        game.command("click nordevik_pay_close");
        game.await("{\"resultCode\":200", 5000);

        game.printed.clear();
        game.command(pay);
        String page = game.await("FUNCTION_CODE=7", 5000);
        HYGameRoutes.markPaid(page.replaceAll(".*HYGame_Order_Id=(\\w+).*", "$1"));
        game.command("click nordevik_pay_close");
        game.await("{\"resultCode\":201", 5000);
    }

    @Test
    public void exitShowsTheGamesQuitDialog() throws Exception {
        game.command("action {\"id\":\"exit\"}");
        assertEquals("退出游戏", ((android.widget.TextView) game.find("alertTitle")).getText().toString());
        game.command("click button1");
        assertNull(game.find("alertTitle"));
    }

    @Test
    public void aPickedImageGoesToUnity() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        game.command("action {\"id\":\"OpenGallery\"}");
        game.command("pick " + image.getPath());
        assertEquals(image.getAbsolutePath(), data(game.await("\"resultCode\":5001", 1000)).getString("imagePath"));
    }

    @Test
    public void aPickedImageWithoutAPathStillAnswersUnity() throws Exception {
        // a gallery whose content rows name the image but hold no file path
        ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
                cursor.addRow(new Object[]{"a.png"});
                return cursor;
            }
            public String getType(Uri uri) {
                return "image/png";
            }
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        game.command("action {\"id\":\"OpenGallery\"}");
        game.command("pick content://gallery/images/1");
        assertFalse(data(game.await("\"resultCode\":5001", 1000)).has("imagePath"));
    }

    @Test
    public void lookupsAnswerUnity() throws Exception {
        game.command("action {\"id\":\"init\"}");
        game.await("\"resultCode\":1,", 10000);
        game.command("action {\"id\":\"notchsize\"}");
        assertEquals(0, data(game.await("\"resultCode\":6001", 1000)).getInt("height"));
        game.command("action {\"id\":\"channelLabel\"}");
        assertEquals("hygame", data(game.await("\"resultCode\":666", 1000)).getString("value"));
        assertEquals("hygame", game.main().getChannelLabel());
        game.command("action {\"id\":\"reportEvent\",\"eventName\":\"level_pass\",\"eventData\":\"{\\\"level\\\":3}\"}");
        JSONObject event = HyData.events.get(HyData.events.size() - 1);
        assertEquals("level_pass", event.getString("#event"));
        assertEquals(3, event.getInt("level"));
        game.command("action {\"id\":\"39_667\"}");
        assertFalse(data(game.await("\"resultCode\":667", 1000)).getBoolean("value"));
        game.command("action {\"id\":\"39_668\"}");
        game.await("\"resultCode\":668", 1000);
        game.await("FUNCTION_CODE=6", 1000);
        game.command("action {\"id\":\"39_669\"}");
        game.await("\"resultCode\":669", 1000);
        assertNull(game.find("juhe_age_fit"));
        JuHeRoutes.config.put("activities", "[{\"id\":1,\"title\":\"首充\"}]");
        game.command("action {\"id\":\"39_700\"}");
        String value = data(game.await("\"resultCode\":700", 5000)).getString("value");
        assertEquals("首充", new JSONObject(value).getJSONObject("data").getJSONArray("activities").getJSONObject(0).getString("title"));
    }

    @Test
    public void aStartFromTheBoxIsSeen() throws Exception {
        Game fromBox = new Game();
        fromBox.command("box boxer02");
        start(fromBox);
        fromBox.command("action {\"id\":\"39_667\"}");
        fromBox.await("{\"resultCode\":667,\"data\":{\"value\":true}}", 1000);
    }

    @Test
    public void permissionsAreGrantedOrRequested() {
        final boolean[] granted = new boolean[1];
        PermissionListener listener = new PermissionListener() {
            @Override
            public void granted() {
                granted[0] = true;
            }
        };
        game.main().requestRuntimePermissions(new String[]{Manifest.permission.CAMERA}, listener);
        assertFalse(granted[0]);
        assertEquals(Manifest.permission.CAMERA, shadowOf(game.main()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        game.main().requestRuntimePermissions(new String[]{Manifest.permission.CAMERA}, listener);
        assertTrue(granted[0]);
    }

    @Test
    public void theHeartbeatStopsWhileTheGameIsPaused() throws Exception {
        login(game, "adult05", ADULT);
        final JuHeRoutes.User user = JuHeRoutes.users.get(data(game.await("\"resultCode\":101", 10000)).getString("uid"));
        assertTrue(game.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return user.heartbeats > 0;
            }
        }, 3000) || heartbeatAfterWaking(user));
        getInstrumentation().callActivityOnPause(game.main());
        int beats = user.heartbeats;
        interrupt(JuHeLoginCtrl.class, "heartThread");
        game.command("wait 1500");
        assertEquals(beats, user.heartbeats);
        getInstrumentation().callActivityOnResume(game.main());
        assertTrue(game.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return user.heartbeats > beats;
            }
        }, 3000));
    }

    /** The heart thread of an earlier login sleeps between beats: wake it. */
    private boolean heartbeatAfterWaking(final JuHeRoutes.User user) throws Exception {
        interrupt(JuHeLoginCtrl.class, "heartThread");
        return game.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return user.heartbeats > 0;
            }
        }, 3000);
    }
}

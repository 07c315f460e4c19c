/*
 * Bridges a Unity game to the JuHeSdk aggregation SDK, the HyData reporting calls and a few
 * Android services. Unity sends JSON commands into doAction and SetData, and results go back as
 * JSON through SendMessage to the SDKMsgDecoder object's DataDecoder method. Each reply carries a
 * numeric resultCode from the CODE_ constants. Most work is posted with runOnUiThread, and the
 * SDK's asynchronous callbacks build those replies. Role, server and account values are kept in
 * the static UserInfo fields, so data-submission calls such as LoginRole depend on earlier SetData
 * or doAction calls having filled them. SDK initialisation starts in onCreate, and login() does
 * nothing until isInit has been set by the SDK's init-success callback.
 */
package com.nordevik.android.platform;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nordevik.android.platform.utils.SDKUtils;
import com.nordevik.android.platform.utils.XMUtils;
import com.hydata.HyData;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnBoxOpenListener;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameXmlTools;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.update.utils.Boostrap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the Unity player. Every lifecycle and system callback that reaches it is
 * also passed on to the JuHeSdk singleton, after the superclass handling.
 */
public class MainActivity extends UnityPlayerActivity
{
    /**
     * Shared request code: it is used both for the gallery pick in OpenGallery and for the runtime
     * permission request, and onActivityResult matches on it to find the picked image.
     */
    private static final int PHOTO_REQUEST_CODE = 1;
    /**
     * Holds the order id of the most recent pay request; pay() overwrites it on each call before
     * building the payment info.
     */
    private String orderId;
    /**
     * Set to true only in the SDK init-success callback and to false on init failure. doAction's
     * "init" branch and login() read it, and the first two of these use the activity monitor.
     */
    private boolean isInit = false;
    /**
     * Records that Unity asked for init before the SDK finished initialising, so that
     * onInitSuccess knows it still owes Unity a CODE_INIT_SUCCESS reply.
     */
    private boolean m_loginCalled = false;
    /**
     * Filled from the "installpath" launch extra, and m_cachedPath from "cachedpath", only when
     * the "Il2cpp" extra is true; otherwise both stay empty.
     */
    private String m_installedPath = "";
    private String m_cachedPath = "";
    /**
     * Static app id read from juhe_config.xml in onCreate; it becomes the second &-separated part
     * of the productCode sent after a main login.
     */
    public static String juhe_appid = "";
    /**
     * Taken from the launch intent's "Il2cpp" boolean extra, defaulting to false; it decides
     * whether native libraries are prepared before the Unity player starts.
     */
    private Boolean m_isIl2Cpp = false;
    /**
     * Set to true only by the box-open listener registered in onCreate; the "39_667" and "39_669"
     * actions report its current value to Unity.
     */
    protected Boolean m_is39_667 = false;   //是否从盒子启动
    /**
     * Reset to false on every "login" action and set to true only when the action's "launcher"
     * field is the string "1"; login() then loads extra parameters from juhe_config.xml before
     * logging in.
     */
    protected Boolean m_isLauncher = false;
    private static int notchwidth28 = 0;
    private static int notchheight28 = 0;
    private int isEnterServer = 0;

    /**
     * Static listener saved by requestRuntimePermissions, so it outlives this activity instance;
     * it is told granted() once for each permission already held.
     */
    private static PermissionListener mListener;
    /**
     * Result codes placed in the "resultCode" field of every JSON message sent to Unity; the game
     * side tells replies apart by these numbers alone.
     */
    public static final int CODE_INIT_SUCCESS = 1; // 初始化成功
    public static final int CODE_INIT_FAILED = 2; // 初始化失败
    public static final int CODE_LOGIN_SUCCESS = 101; // 登陆成功
    public static final int CODE_LOGIN_FAILED = 100; // 登陆失败
    public static final int CODE_PAY_SUCCESS = 201; // 支付成功
    public static final int CODE_PAY_FAILED = 200; // 支付失败
    public static final int CODE_LOGINOUT_SUCCESS = 102; // 注销登录
    public static final int CODE_INNER_LOGIN_SUCCESS = 301; // 进内游登陆成功
    public static final int CODE_INNER_LOGINOUT_SUCCESS = 302; // 内游注销登录
    public static final int CODE_INNER_LOGIN_FAILED = 300; // 内游登陆失败
    public static final int CODE_PHOTO_PATH = 5001; //选取图片路径
    public static final int CODE_NOTCH_SIZE = 6001;
    public static final int CODE_CHANNEL_LABEL = 666;//渠道标签
    public static final int CODE_IS_39_667 = 667;//是否从盒子启动
    public static final int CODE_39_668 = 668; //显示游戏中心
    public static final int CODE_39_669 = 669;
    public static final int CODE_39_700 = 700; //活动配置



    //需要申请的权限
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
    };

    /**
     * App id of the sub-game, set by loginSubGame from the "appid" field; it replaces juhe_appid
     * in the productCode sent after an inner login.
     */
    protected static String m_subAppId = "";

    /**
     * Created with the activity and used only by the "notchsize" action, which passes it the same
     * Unity target object and method that SendMessage uses.
     */
    private DeviceNotchSize deviceNotchSize = new DeviceNotchSize();
    /**
     * Startup order matters here: native libraries are prepared from intent extras before
     * super.onCreate builds the Unity player, then cutout mode is set, config is read, and the SDK
     * gets onCreate before its init is queued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        SDKUtils.LogInfo("MainActivity:onCreate...1");
        Intent intent = getIntent();
        // A missing extra yields false, so a normal launch skips the whole native preparation
        // block.
        m_isIl2Cpp = intent.getBooleanExtra("Il2cpp", false);
        if (m_isIl2Cpp)
        {
            m_installedPath = intent.getStringExtra("installpath");
            m_cachedPath = intent.getStringExtra("cachedpath");
            SDKUtils.LogInfo("执行H O O K");
            SDKUtils.LogInfo(m_installedPath);
            SDKUtils.LogInfo(m_cachedPath);
            // Called before super.onCreate, so the native library setup happens before the
            // UnityPlayerActivity creates its player.
            Boostrap.InitNativeLibBeforeUnityPlay(m_installedPath, m_cachedPath);
        }
        super.onCreate(savedInstanceState);
        SDKUtils.LogInfo("MainActivity:onCreate...2");
        // API level 28 is the first with layoutInDisplayCutoutMode; on older devices the window
        // attributes are left unchanged.
        if (Build.VERSION.SDK_INT >= 28) {
            SDKUtils.LogInfo("28以上设置刘海显示");
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
        // The app id is read from juhe_config.xml before the SDK's onCreate and is kept in a
        // static field, so every later login uses this value.
        juhe_appid = HYGameXmlTools.readXmlMsg(this,"juhe_config.xml","JuHe_AppId");
        SDKUtils.LogInfo("JuHe_AppId = "+juhe_appid);
        JuHeSdk.getInstance().onCreate(this);
        // This listener only flips m_is39_667; Init later calls setJuHeBoxOpenListener again with
        // a listener that just logs.
        JuHeSdk.getInstance().setJuHeBoxOpenListener(new OnBoxOpenListener() {

            @Override
            public void openFromBox() {
                m_is39_667 = true;
            }
        });

        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once, and
        // Init then posts its own runnable in the same way.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HYGameAppInfo.getMetaData(MainActivity.this, "Bugly_AppID");
                SDKUtils.LogInfo("正式调用sdk初始化");
                Init();
            }
        });
    }

    /**
     * The superclass handles the key first, and only then does the SDK receive onBackPressed for
     * the same press.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        JuHeSdk.getInstance().onBackPressed(this);
    }

    /**
     * Lifecycle callbacks already run on the UI thread, so runOnUiThread executes the SDK
     * forwarding immediately, right after the superclass call.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        SDKUtils.LogInfo("onResume");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeSdk.getInstance().onResume(MainActivity.this);
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SDKUtils.LogInfo("onPause");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeSdk.getInstance().onPause(MainActivity.this);
            }
        });
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        SDKUtils.LogInfo("onStop");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeSdk.getInstance().onStop(MainActivity.this);
            }
        });
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        SDKUtils.LogInfo("onRestart");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeSdk.getInstance().onRestart(MainActivity.this);
            }
        });
    }

    /**
     * Unlike the other forwarders, this one does no logging; the SDK's onDestroy still runs after
     * the activity's own teardown.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeSdk.getInstance().onDestroy(MainActivity.this);
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeSdk.getInstance().onStart(MainActivity.this);
            }
        });
    }

    /**
     * The intent parameter is final so the anonymous runnable can capture it; the SDK receives the
     * new intent after the superclass call.
     */
    @Override
    protected void onNewIntent(final Intent newIntent)
    {
        super.onNewIntent(newIntent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeSdk.getInstance().onNewIntent(newIntent);
            }
        });
    }

    /**
     * The SDK sees every activity result first; then a result carrying PHOTO_REQUEST_CODE and
     * non-null data is turned into a CODE_PHOTO_PATH message for Unity.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeSdk.getInstance().onActivityResult(requestCode,resultCode,data);
                // A cancelled pick usually returns null data, and in that case no message is sent
                // to Unity.
                if (PHOTO_REQUEST_CODE == requestCode && data != null) {
                    try {
                        Uri uri = data.getData();
                        // imagePath may be null, for example for an unrecognised scheme;
                        // JSONObject.put with a null value removes the key, so "data" would then
                        // be an empty object.
                        String imagePath = getImagePath(uri);
                        SDKUtils.LogInfo(imagePath);
                        JSONObject resultObj = new JSONObject();
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("imagePath", imagePath);

                        // Reply shape: {"resultCode":5001,"data":{"imagePath":"..."}}.
                        resultObj.put("resultCode", CODE_PHOTO_PATH);
                        resultObj.put("data", dataObj);
                        SendMessage(resultObj.toString());
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Resolves a picked image URI to a file-system path, returning null for a null URI or any
     * scheme other than none, "file" or "content".
     */
    private String getImagePath(Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        if (scheme == null)
            path = uri.getPath();
        else if ("file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {//content协议的uri，根据_data字段获取路径。
            // For content URIs, the path is looked up in the MediaStore DATA column of the row
            // that the URI points to.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // The path stays null when the provider has no DATA column (index -1) or returns
                // no rows.
                if (columnIndex != -1 && cursor.moveToFirst())
                    path = cursor.getString(columnIndex);
                // The cursor is closed whether or not a row was read, so it does not leak.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Only the superclass behaviour matters here, because the posted runnable has an empty body.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * @param jData Json格式字符串
     */
    public void doAction(String jData)
    {
        // Entry point for JSON commands shaped as {"type":"action","data":{"id":...,...}}. Each id
        // is dispatched to a handler, and any JSONException from a missing or mistyped key ends
        // the command in the outer catch.
        SDKUtils.LogInfo("doAction jData:" + jData);
        try
        {
            JSONObject jObj = new JSONObject(jData);
            String type = jObj.getString("type");
            // Messages whose type is anything other than "action" are dropped silently, with no
            // reply to Unity.
            if (!type.equals("action"))
                return;
            JSONObject data = jObj.getJSONObject("data");
            String id = data.getString("id");
            SDKUtils.LogInfo("Unity called method (" + id + ")");
            // The switch works on the string id, and ids it does not know fall through to the
            // error log in the default case.
            switch (id) {
                case "init": {
                    // Locking on the activity pairs this check of isInit with onInitSuccess, so a
                    // reply cannot be lost between the check and initialisation finishing.
                    synchronized (MainActivity.this) {
                        if (isInit) {
                            try {
                                data.put("resultCode", CODE_INIT_SUCCESS);
                                data.put("data", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SendMessage(data.toString());
                            }
                            SendMessage(data.toString());
                        } else {
                            // Init has not finished yet, so Unity first receives CODE_INIT_FAILED,
                            // and m_loginCalled makes onInitSuccess send CODE_INIT_SUCCESS later.
                            try {
                                data.put("resultCode", CODE_INIT_FAILED);
                                data.put("data", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SendMessage(data.toString());
                            }
                            SendMessage(data.toString());
                            // Example: "init" arrives first and gets code 2; when the SDK init
                            // succeeds, m_loginCalled is true and a second message with code 1
                            // follows.
                            m_loginCalled = true;
                        }
                    }
                }
                break;
                case "login": {
                    SDKUtils.LogInfo("this.login()");
                    // 是否调用启动器登录 0: 不启动;1: 启动登录
                    m_isLauncher = false;
                    // Only the exact string "1" enables launcher login; a missing key, "0" or the
                    // number 1 stored as a non-string is converted by getString and compared as
                    // text.
                    if (data.has("launcher") && data.getString("launcher").equals("1"))
                        m_isLauncher = true;
                    // 调试开关
                    SDKUtils.isOpenLog = false;
                    // The log switch is reset on every login action, so logging stays on only
                    // while each login request carries "openlog":"1".
                    if (data.has("openlog") && data.getString("openlog").equals("1"))
                        SDKUtils.isOpenLog = true;
                    SDKUtils.LogInfo("this.login====> " + data.has("launcher"));
                    SDKUtils.LogInfo("this.login " + m_isLauncher + " " + data.optString("launcher"));
                    // login() returns without any reply when SDK init has not yet succeeded.
                    login();
                    break;
                }
                case "innerlogin": {
                    SDKUtils.LogInfo("login sub game");
                    // The whole data object is passed, and loginSubGame reads packageId, appid and
                    // appSecret from it.
                    loginSubGame(data);
                    break;
                }
                case "logout":
                    logout();
                    break;
                case "pay":
                    // pay() receives the raw command string and reads the order fields from
                    // data.value itself.
                    pay(jData);
                    break;
                case "exit":
                    exit();
                    break;
                case "createrole":
                    // The name and id are written to UserInfo before "cTime" is read, so a missing
                    // cTime leaves them updated while no create-role data is submitted.
                    UserInfo.m_RoleName = data.getString("rName");
                    UserInfo.m_RoleUid = data.getString("rId");
                    if (data.has("rLevel"))
                        UserInfo.m_Level = data.getInt("rLevel");
                    // CreateRole replaces a cTime of "action" or "0" with the current time in
                    // seconds.
                    String createTime = data.getString("cTime");
                    CreateRole(UserInfo.m_RoleName, UserInfo.m_RoleUid, createTime);
                    break;
                case "register":
                    Register();
                    break;
                case "loginrole":
                    // Each optional field is copied only if present, so absent keys keep whatever
                    // UserInfo held before, for example from an earlier levelup or SetData.
                    UserInfo.m_RoleName = data.getString("rName");
                    UserInfo.m_RoleUid = data.getString("rId");
                    if (data.has("rLevel"))
                        UserInfo.m_Level = data.getInt("rLevel");
                    if (data.has("rRLevel")) {
                        UserInfo.m_RLevel = data.getInt("rRLevel");
                    }
                    if (data.has("vipLv")) {
                        UserInfo.m_VIPLevel = data.getInt("vipLv");
                    }
                    if (data.has("fightPower")) {
                        UserInfo.fightPower = data.getInt("fightPower");
                    }
                    if (data.has("ybSum")) {
                        UserInfo.ybSum = data.getInt("ybSum");
                    }
                    if (data.has("guildName")) {
                        UserInfo.m_GuildName = data.getString("guildName");
                    }
                    if (data.has("joinGuildTime")) {
                        UserInfo.joinGuildTime = data.getString("joinGuildTime");
                    }
                    // Both times are required; if either is missing, the JSONException ends the
                    // command after the UserInfo fields have already been updated.
                    String lcTime = data.getString("cTime");
                    String luTime = data.getString("uTime");
                    LoginRole(lcTime, luTime);
                    break;
                case "logoutrole":
                    LogoutRole();
                    break;
                case "levelup": {
                    // The same optional-field copying as loginrole; nTime must be present and
                    // readable as a long, or the level-up data is not submitted.
                    UserInfo.m_RoleName = data.getString("rName");
                    UserInfo.m_RoleUid = data.getString("rId");
                    if (data.has("rLevel"))
                        UserInfo.m_Level = data.getInt("rLevel");
                    if (data.has("rRLevel")) {
                        UserInfo.m_RLevel = data.getInt("rRLevel");
                    }
                    if (data.has("vipLv")) {
                        UserInfo.m_VIPLevel = data.getInt("vipLv");
                    }
                    if (data.has("fightPower")) {
                        UserInfo.fightPower = data.getInt("fightPower");
                    }
                    if (data.has("ybSum")) {
                        UserInfo.ybSum = data.getInt("ybSum");
                    }
                    if (data.has("guildName")) {
                        UserInfo.m_GuildName = data.getString("guildName");
                    }
                    if (data.has("joinGuildTime")) {
                        UserInfo.joinGuildTime = data.getString("joinGuildTime");
                    }
                    // getLong accepts numeric strings as well as numbers; the value is boxed here
                    // and unboxed when passed to LevelUp's long parameter.
                    Long lnTime = data.getLong("nTime");
                    LevelUp(lnTime);
                }
                break;
                case "joinguild":
                {
                    // Only the guild-related and stat fields are refreshed; role name and id come
                    // from earlier commands.
                    if (data.has("vipLv")) {
                        UserInfo.m_VIPLevel = data.getInt("vipLv");
                    }
                    if (data.has("fightPower")) {
                        UserInfo.fightPower = data.getInt("fightPower");
                    }
                    if (data.has("ybSum")) {
                        UserInfo.ybSum = data.getInt("ybSum");
                    }
                    if (data.has("guildName")) {
                        UserInfo.m_GuildName = data.getString("guildName");
                    }
                    if (data.has("joinGuildTime")) {
                        UserInfo.joinGuildTime = data.getString("joinGuildTime");
                    }
                    JoinGuild();
                }

                break;
                // Accepted but ignored, so this id produces neither an error log nor a reply.
                case "prower":
                    break;
                case "OpenGallery": {
                    OpenGallery();
                    break;
                }
                case "notchsize": {
                    // The notch helper is given the same Unity object and method names that
                    // SendMessage uses, so its result reaches the same decoder.
                    deviceNotchSize.GetAndroidNotchSize(this, "SDKMsgDecoder", "DataDecoder");
                    break;
                }
                case "channelLabel":{
                    // Reply shape: {"resultCode":666,"data":{"value":<label>}}.
                    String channelLabel = XMUtils.getChannelLabel(this);
                    JSONObject resultObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("value", channelLabel);
                    resultObj.put("resultCode", CODE_CHANNEL_LABEL);
                    resultObj.put("data", dataObj);
                    SendMessage(resultObj.toString());
                    SDKUtils.LogInfo("获取channellabel=" + channelLabel);
                    break;
                }
                case "reportEvent":
                    // eventData must be a string holding JSON text, which is parsed again into a
                    // JSONObject for HyData.event.
                    String eventName = data.getString("eventName");
                    String eventData = data.getString("eventData");

                    SDKUtils.LogInfo("reportEvent..." + eventName + ", data=" + eventData);

                    try {
                        JSONObject keyvalue = new JSONObject(eventData);
                        HyData.event(eventName, keyvalue);
                    } catch (JSONException exception) {
                        // A malformed eventData is rethrown unchecked instead of being caught by
                        // the outer JSONException handler, so it propagates out of doAction.
                        throw new RuntimeException(exception);
                    }
                    break;
                case "39_667": //是否从盒子启动
                {
                    JSONObject resultObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    // Reports whether the box-open listener has fired since onCreate; the value
                    // stays false until it does.
                    dataObj.put("value", m_is39_667);
                    resultObj.put("resultCode", CODE_IS_39_667);
                    resultObj.put("data", dataObj);
                    SendMessage(resultObj.toString());
                    SDKUtils.LogInfo("39_667"+m_is39_667);
                }
                break;
                case "39_668": //显示游戏中心
                {
                    // The reply always carries value true, because it is built right after the
                    // call without waiting for any result from the SDK.
                    JuHeSdk.getInstance().doJuHeShowGameCenter();
                    JSONObject resultObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("value", true);
                    resultObj.put("resultCode", CODE_39_668);
                    resultObj.put("data", dataObj);
                    SendMessage(resultObj.toString());
                    SDKUtils.LogInfo("invoke 39_668");
                }
                break;
                case "39_669":
                {
                    JuHeSdk.getInstance().hideJuHeAgeFitView();
                    JSONObject resultObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    // After hiding the view, this reply carries m_is39_667, the same flag the
                    // "39_667" action reports, under code 669.
                    dataObj.put("value", m_is39_667);
                    resultObj.put("resultCode", CODE_39_669);
                    resultObj.put("data", dataObj);
                    SendMessage(resultObj.toString());
                    SDKUtils.LogInfo("invoke 39_669");
                }
                break;
                case "39_700": {
                    SDKUtils.LogInfo("invoke 39_700");
                    // The reply is sent from the SDK's asynchronous result callback, so it reaches
                    // Unity only when the SDK delivers the configuration string.
                    JuHeSdk.getInstance().getJuHeActiveConfiguration(this, new JuHeWebResult() {
                        @Override
                        public void result(String result) {
                            try{
                                JSONObject resultObj = new JSONObject();
                                JSONObject dataObj = new JSONObject();
                                dataObj.put("value", result);
                                resultObj.put("resultCode", CODE_39_700);
                                resultObj.put("data", dataObj);
                                SendMessage(resultObj.toString());
                            }catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                default:
                    // Unknown ids are only logged, and Unity receives no reply.
                    SDKUtils.LogError("Can't find method (" + id + ") the unity has called");
            }
        } catch (JSONException e) {
            // A JSONException anywhere in dispatch is only printed, so Unity gets no failure
            // message for a malformed command.
            e.printStackTrace();
        }
    }

    /**
     * Starts SDK initialisation on the UI thread; success sets isInit under the activity lock,
     * sets up HyData, and answers Unity only if an "init" request already arrived.
     */
    public void Init() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored user and role data is cleared before init, so nothing from a previous
                // session reaches the SDK.
                UserInfo.ClearData();
                JuHeSdk.getInstance().setJuHeBoxOpenListener(new OnBoxOpenListener() {
                    @Override
                    public void openFromBox() {
                        Log.e("kxd", "本次打开游戏是从盒子中启动的");
                    }
                });
                SDKUtils.LogInfo("sdkInit");
                // doJuHeInit reports back through this callback, and isInit becomes true only in
                // onInitSuccess.
                JuHeSdk.getInstance().doJuHeInit(MainActivity.this, new OnInitCallBack() {
                    @Override
                    public void onInitSuccess(JSONObject jsonObject) {
                        JSONObject resultObj = new JSONObject();
                        SDKUtils.LogInfo("onInitSuccess");
                        // Same lock as doAction's "init" branch, so either the request sees isInit
                        // true or this block sees m_loginCalled true.
                        synchronized (MainActivity.this) {
                            isInit = true;
                            HyData.init(MainActivity.this, "0");
                            //统计初始化
                            if (m_loginCalled) {
                                try {
                                    resultObj.put("resultCode", CODE_INIT_SUCCESS);
                                    resultObj.put("data", "");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SendMessage(resultObj.toString());
                                }
                                SendMessage(resultObj.toString());
                            }
                        }
                    }

                    @Override
                    //初始化失败回调
                    public void onInitFailed(String code, String msg, String ext) {
                        // Failure only clears the flag and logs, and no message is sent to Unity.
                        isInit = false;
                        SDKUtils.LogInfo("onInitFailure:" + msg);
                    }
                });
            }
        });
    }

    /**
     * Runs the SDK login on the UI thread once init has succeeded. In launcher mode it first
     * replaces the SDK parameters with values from juhe_config.xml, and the callback reports
     * login, failure or logout to Unity.
     */
    public void login() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKUtils.LogInfo("SDK Login" + isInit);
                // Before init succeeds the call does nothing and sends no reply, so Unity must
                // retry login later.
                if (isInit) {
                    SDKUtils.LogInfo("Do SDK Login");
                    // m_isLauncher was set by the most recent "login" action and decides whether
                    // the package id, app id and app secret are reloaded first.
                    if (m_isLauncher) {
                        String strPackId = HYGameXmlTools.readXmlMsg(MainActivity.this, "juhe_config.xml", "JuHe_Package_Id");
                        String strAppId = HYGameXmlTools.readXmlMsg(MainActivity.this, "juhe_config.xml", "JuHe_AppId");
                        String srtAppSec = HYGameXmlTools.readXmlMsg(MainActivity.this, "juhe_config.xml", "JuHe_AppSecret");
                        // 请注意检查以下几项配置
                        JuHeSdk.getInstance().doJuHeSetNewParams(strPackId, strAppId, srtAppSec);
                        // The secret is logged only as asterisks, and the token is masked in the
                        // same way in the login callback.
                        String strPackIdLog = " JuHe_Package_Id = " + strPackId;
                        String strAppIdLog = " JuHe_AppId = " + strAppId;
                        String srtAppSecLog = " JuHe_AppSecret = ***";
                        SDKUtils.LogInfo("Do launcher Login " + strPackIdLog + strAppIdLog + srtAppSecLog);
                    }
                    JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {
                        @Override
                        public void onLoginSuccess(JuHeUserInfo info) {
                            String strIdLog = " getChannel_id = " + info.getChannel_id();
                            String strChannelNameLog = " getChannel_name = " + info.getChannel_name();
                            String strChannelUserIdLog = " getChannel_userid = " + info.getChannel_userid();
                            String strChannelCodeLog = " getCode = " + info.getCode();
                            String strChannelMsgLog = " getMsg = " + info.getMsg();
                            String strChannelNickNameLog = " getJuhe_nickname = " + info.getJuhe_nickname();
                            String strChannelTokenLog = " getJuhe_token = ***";
                            String strChannelPlayLog = " getJuhe_userid = " + info.getJuhe_userid();
                            String strChannelNameCode = " getJuhe_username = " + info.getJuhe_username();
                            SDKUtils.LogInfo(strIdLog + strChannelNameLog + strChannelUserIdLog + strChannelCodeLog
                                    + strChannelMsgLog + strChannelNickNameLog + strChannelTokenLog + strChannelPlayLog + strChannelNameCode);

                            // 渠道sdk返回的用户id
                            String strOpenId = info.getChannel_userid();
                            // 保存聚合登录返回的数据
                            UserInfo.m_UserID = info.getJuhe_userid();
                            // The account fields go into the static UserInfo so later pay and role
                            // calls can use them.
                            UserInfo.m_UserName = info.getJuhe_username();
                            UserInfo.m_Token = info.getJuhe_token();
                            JSONObject resultObj = new JSONObject();
                            try {
                                JSONObject dataObj = new JSONObject();
                                resultObj.put("resultCode", CODE_LOGIN_SUCCESS);
                                String channelLabel = XMUtils.getChannelLabel(MainActivity.this);
                                // Example: juhe user "u1", app id "a2", channel user "o3" gives
                                // productCode "u1&a2&o3&juhe".
                                String strCallId = info.getJuhe_userid() + "&" + juhe_appid
                                        + "&" + strOpenId + "&juhe";
                                dataObj.put("userName", UserInfo.m_UserName);
                                dataObj.put("uid", UserInfo.m_UserID);
                                dataObj.put("token", UserInfo.m_Token);
                                // 渠道号
                                dataObj.put("channelLabel", channelLabel);
                                dataObj.put("productCode", strCallId);
                                resultObj.put("data", dataObj);
                            } catch (JSONException e) {
                                // If building the success payload fails, the same resultObj is
                                // reused as a failure message, so any fields already put are
                                // overwritten only where keys repeat.
                                try {
                                    resultObj.put("resultCode", CODE_LOGIN_FAILED);
                                    resultObj.put("data", "");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                            // The message is sent even when payload building failed, then the
                            // float view is shown and the account id is passed to HyData
                            // regardless.
                            SendMessage(resultObj.toString());
                            //SDK登录成功后显示悬浮窗
                            JuHeSdk.getInstance().doJuHeShowFloat();
                            //统计登录
                            SDKUtils.LogInfo("setAccountId " + UserInfo.m_UserID);
                            HyData.setAccountId(UserInfo.m_UserID);
                        }

                        //登录失败
                        @Override
                        public void onLoginFailed(String error_code, String error_msg, String error_ext) {
                            // The error code, message and extra text are combined into one "msg"
                            // string for Unity, and "data" stays empty.
                            JSONObject resultObj = new JSONObject();
                            SDKUtils.LogError("SDK Login Failed, erorcode=" + error_code + " errormsg=" + error_msg + " errorext=" + error_ext);
                            //将错误码，错误信息等存入resultObj返回给游戏
                            try {
                                resultObj.put("resultCode", CODE_LOGIN_FAILED);
                                resultObj.put("data", "");
                                resultObj.put("msg", "erorcode=" + error_code + " errormsg=" + error_msg + " errorext=" + error_ext);
                                SendMessage(resultObj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        //注销登录
                        @Override
                        public void onLogoutSuccess(String s) {
                            // Logout can also be reported through the login callback; Unity
                            // receives CODE_LOGINOUT_SUCCESS and the float view is hidden, but
                            // UserInfo is not cleared here, unlike in logout().
                            SDKUtils.LogInfo("onLogoutSuccess " + s);
                            JSONObject resultObj = new JSONObject();
                            try {
                                resultObj.put("resultCode", CODE_LOGINOUT_SUCCESS);
                                resultObj.put("data", "");
                                resultObj.put("msg", s);
                                SendMessage(resultObj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JuHeSdk.getInstance().doJuHeHideFloat();
                        }
                    });
                }
            }
        });
    }

    // 子游戏登录
    public void loginSubGame(JSONObject data)
    {
        // Runs on the calling thread without runOnUiThread. If a key is missing, reading stops
        // there: with no "packageId", m_subAppId keeps its previous value and the secret stays
        // empty.
        String strPackId = "";
        String srtAppSec = "";
        try {
            strPackId = data.getString("packageId");
            m_subAppId = data.getString("appid");
            srtAppSec = data.getString("appSecret");
        } catch (Exception e) {
            SDKUtils.LogError("loginsubGame " + e.toString());
        }
        SDKUtils.LogInfo("packageId = " + strPackId + " appid = " + m_subAppId + " appSecret = ***");
        // The SDK parameters are switched to the sub-game's values before the inner login, even
        // when some of them could not be read.
        JuHeSdk.getInstance().doJuHeSetNewParams(strPackId, m_subAppId, srtAppSec);
        // Same callback shape as login() but with the CODE_INNER_ result codes, and with no HyData
        // account update.
        JuHeSdk.getInstance().doJuHeInsideLogin(new OnLoginCallBack() {
            //登录成功
            @Override
            public void onLoginSuccess(JuHeUserInfo info) {
                String strIdLog = " getChannel_id = " + info.getChannel_id();
                String strChannelNameLog = " getChannel_name = " + info.getChannel_name();
                String strChannelUserIdLog = " getChannel_userid = " + info.getChannel_userid();
                String strChannelCodeLog = " getCode = " + info.getCode();
                String strChannelMsgLog = " getMsg = " + info.getMsg();
                String strChannelNickNameLog = " getJuhe_nickname = " + info.getJuhe_nickname();
                String strChannelTokenLog = " getJuhe_token = ***";
                String strChannelPlayLog = " getJuhe_userid = " + info.getJuhe_userid();
                String strChannelNameCode = " getJuhe_username = " + info.getJuhe_username();
                SDKUtils.LogInfo(strIdLog + strChannelNameLog + strChannelUserIdLog + strChannelCodeLog
                        + strChannelMsgLog + strChannelNickNameLog + strChannelTokenLog + strChannelPlayLog + strChannelNameCode);

                // 渠道sdk返回的用户id
                String strOpenId = info.getChannel_userid();
                // 保存聚合登录返回的数据
                UserInfo.m_UserID = info.getJuhe_userid();
                UserInfo.m_UserName = info.getJuhe_username();
                UserInfo.m_Token = info.getJuhe_token();
                JSONObject resultObj = new JSONObject();
                try {
                    JSONObject dataObj = new JSONObject();
                    resultObj.put("resultCode", CODE_INNER_LOGIN_SUCCESS);
                    String channelLabel = XMUtils.getChannelLabel(MainActivity.this);
                    // Example: juhe user "u1", sub app "s9", channel user "o3" gives productCode
                    // "u1&s9&o3&juhe".
                    String strCallId = info.getJuhe_userid() + "&" + m_subAppId
                            + "&" + strOpenId + "&juhe";
                    dataObj.put("userName", UserInfo.m_UserName);
                    dataObj.put("uid", UserInfo.m_UserID);
                    dataObj.put("token", UserInfo.m_Token);
                    // 渠道号
                    dataObj.put("channelLabel", channelLabel);
                    dataObj.put("productCode", strCallId);
                    resultObj.put("data", dataObj);
                } catch (JSONException e) {
                    try {
                        resultObj.put("resultCode", CODE_INNER_LOGIN_FAILED);
                        resultObj.put("data", "");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                // As in the main login, the message is sent and the float shown even if payload
                // building fell back to CODE_INNER_LOGIN_FAILED.
                SendMessage(resultObj.toString());
                //SDK登录成功后显示悬浮窗
                JuHeSdk.getInstance().doJuHeShowFloat();
            }

            //登录失败
            @Override
            public void onLoginFailed(String error_code, String error_msg, String error_ext) {
                JSONObject resultObj = new JSONObject();
                SDKUtils.LogError("SDK Login Failed, erorcode=" + error_code + " errormsg=" + error_msg + " errorext=" + error_ext);
                //将错误码，错误信息等存入resultObj返回给游戏
                try {
                    resultObj.put("resultCode", CODE_INNER_LOGIN_FAILED);
                    resultObj.put("data", "");
                    resultObj.put("msg", "erorcode=" + error_code + " errormsg=" + error_msg + " errorext=" + error_ext);
                    SendMessage(resultObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //注销登录
            @Override
            public void onLogoutSuccess(String s) {
                SDKUtils.LogInfo("onLogoutSuccess " + s);
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("resultCode", CODE_INNER_LOGINOUT_SUCCESS);
                    resultObj.put("data", "");
                    resultObj.put("msg", s);
                    SendMessage(resultObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JuHeSdk.getInstance().doJuHeHideFloat();
            }
        });
    }

    /**
     * Parses data.value from the command, builds a JuHePayInfo from it and from UserInfo, and
     * reports success or failure to Unity with no further payload.
     */
    public void pay(final String jData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SDKUtils.LogInfo("Pay " + jData);
                    JSONObject jObj = new JSONObject(jData);
                    JSONObject dataObj = jObj.getJSONObject("data");
                    // The order fields sit under data.value, one level deeper than the other
                    // actions' fields.
                    JSONObject data = dataObj.getJSONObject("value");

                    // 在unity生成订单后,orderId传入
                    orderId = data.getString("orderId");
                    // Role and server details come from UserInfo, so they reflect the latest
                    // loginrole, levelup or SetData values.
                    String roleId = UserInfo.m_RoleUid;
                    String roleName = UserInfo.m_RoleName;
                    String serverId = UserInfo.m_ServerId + "";
                    String goodsId = data.getString("itemName");
                    String chargeName = data.getString("chargeName");
                    String description = data.getString("descri");
                    int realGoodsCount = data.getInt("itemCount");

                    // money is read as an integer amount, and the division below turns it into
                    // whole units.
                    int realPayMoney = data.getInt("money");

                    SDKUtils.LogInfo(orderId + "***" + roleId + "***" + roleName + "***" + serverId + "***" +
                            goodsId + "***" + chargeName + "***" + description + "***" + realGoodsCount + "*" + "realPayMoney=" + "*" + realPayMoney);

                    // Integer division drops the remainder: money 648 becomes 6 and 1999 becomes
                    // 19.
                    int realPayMoneyYuan = realPayMoney / 100;
                    JuHePayInfo mJuHePayinfo = new JuHePayInfo();
                    mJuHePayinfo.setProductName(description);
                    // chargeName becomes the product id; itemName and itemCount are read and
                    // logged but not placed in the pay info.
                    mJuHePayinfo.setProductId(chargeName);// 本次购买道具id
                    mJuHePayinfo.setCpOrderId(orderId);// cp订单号.
                    mJuHePayinfo.setProductDesc(description);
                    mJuHePayinfo.setProductPrice(realPayMoneyYuan + "");// 元为单位
                    // The quantity is always sent as "1", whatever itemCount holds.
                    mJuHePayinfo.setProductNumber("1");

                    // 可选参数
                    mJuHePayinfo.setExtra(orderId);

                    // The role name and level may still be empty or zero if no role data has been
                    // set yet.
                    mJuHePayinfo.setRoleId(UserInfo.m_RoleUid);
                    mJuHePayinfo.setRoleName(UserInfo.m_RoleName);
                    mJuHePayinfo.setRoleLevel((UserInfo.m_Level + ""));

                    mJuHePayinfo.setServerId(UserInfo.m_ServerId + "");
                    mJuHePayinfo.setServerName(UserInfo.m_ServerName);


                    // Both callbacks send only a resultCode with empty data; the failure reason is
                    // logged but not forwarded to Unity.
                    JuHeSdk.getInstance().doJuHePay(mJuHePayinfo, new OnPayCallBack() {
                        @Override
                        public void onPaySuccess(String msg) {
                            //支付成功回调
                            SDKUtils.LogInfo("pay_success:" + msg);
                            JSONObject resultObj = new JSONObject();
                            try {
                                resultObj.put("resultCode", CODE_PAY_SUCCESS);
                                resultObj.put("data", "");
                                SendMessage(resultObj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPayFailed(String error_code, String error_msg, String error_ext) {
                            //支付失败回调
                            SDKUtils.LogInfo("pay_failure errormsg = " + error_msg + " errorcode = " + error_code);
                            JSONObject resultObj = new JSONObject();
                            try {
                                resultObj.put("resultCode", CODE_PAY_FAILED);
                                resultObj.put("data", "");
                                SendMessage(resultObj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    SDKUtils.LogInfo(e.getMessage());
                }
            }
        });
    }

    /**
     * On SDK logout success the stored user data is cleared, Unity gets CODE_LOGINOUT_SUCCESS and
     * the float view is hidden.
     */
    public void logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //调用登出接口
                JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack() {
                    @Override
                    public void onLogoutSuccess(String s) {
                        SDKUtils.LogInfo("onLogoutSuccess");
                        // UserInfo is cleared before the reply is sent, so later role or pay calls
                        // start from the cleared values.
                        UserInfo.ClearData();
                        JSONObject resultObj = new JSONObject();
                        try {
                            resultObj.put("resultCode", CODE_LOGINOUT_SUCCESS);
                            resultObj.put("data", "");
                            SendMessage(resultObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JuHeSdk.getInstance().doJuHeHideFloat();
                    }

                    // Failure is ignored: Unity gets no message, and the user data stays as it
                    // was.
                    @Override
                    public void onLogoutFailed(String s) {
                    }
                });
            }
        });
    }

    /**
     * Asks the SDK how to exit; the SDK then calls either GameExit, which shows the game's own
     * confirmation dialog, or ChannelSDKExit, which only logs.
     */
    public void exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeSdk.getInstance().doJuHeAppExit(new OnAppExitCallBack() {
                    @Override
                    public void GameExit() {
                        // 游戏自己的退出确认框
                        SDKUtils.LogInfo("GameExit");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                        dialog.setTitle("退出游戏");
                        dialog.setMessage("确认现在退出游戏吗？");
                        // The positive button only dismisses the dialog, so the game keeps
                        // running.
                        dialog.setPositiveButton("再玩一会",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });
                        dialog.setNegativeButton("确认退出",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The activity is finished and then the process is killed,
                                        // so code after killProcess, including System.exit, is not
                                        // expected to be reached.
                                        MainActivity.this.finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(0);
                                    }
                                });

                        // A cancelable dialog can also be dismissed with back or an outside tap,
                        // which has the same effect as the positive button.
                        dialog.setCancelable(true);
                        dialog.show();
                    }

                    @Override
                    public void ChannelSDKExit() {
                        SDKUtils.LogInfo("ChannelSDKExit");
                    }
                });
            }
        });
    }

    /**
     * Posts a runnable with an empty body, so the goods string has no effect.
     */
    public void UpdateUserGoods(final String goods) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The "register" action reaches here, and the posted runnable does nothing.
     */
    public void Register() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Submits role-login data to the SDK and sets the HyData role id, but only once role id, role
     * name and server name are all non-empty.
     */
    public void LoginRole(String createRoleTime, String updateRoleTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The server name is set in this class only through SetData("servername"), so
                // Unity must send it before loginrole for anything to be reported.
                if (UserInfo.m_RoleUid.equals(""))
                    return;
                if (UserInfo.m_RoleName.equals(""))
                    return;
                if (UserInfo.m_ServerName.equals(""))
                    return;
                SDKUtils.LogInfo("LoginRole:" + UserInfo.m_RoleUid + "---" + UserInfo.m_RoleName + "---" +
                        UserInfo.m_Level + "---" + UserInfo.m_ServerId + "---" + UserInfo.m_ServerName+"---"
                        + UserInfo.m_GuildName+ "---" + UserInfo.joinGuildTime);
                SDKUtils.LogInfo("LoginRole:" + "createRoleTime=" + createRoleTime + "  updateRoleTime=" + updateRoleTime);

                JuHeGameData juHeGameData = new JuHeGameData();
                juHeGameData.setRoleCreateTime("" + createRoleTime);//创建角色的时间
                juHeGameData.setRoleId(UserInfo.m_RoleUid);//角色ID
                juHeGameData.setRoleLevel("" + UserInfo.m_Level);//角色等级
                juHeGameData.setRoleName(UserInfo.m_RoleName);//角色名称
                juHeGameData.setServerId("" + UserInfo.m_ServerId);//区服id
                juHeGameData.setServerName(UserInfo.m_ServerName);//区服名称
                juHeGameData.setRoleVip(UserInfo.m_VIPLevel + "");

                juHeGameData.setRolePower(UserInfo.fightPower + "");//角色战力
                juHeGameData.setRoleParty(UserInfo.m_GuildName + "");//"公会名称"
                juHeGameData.setRoleBalance(UserInfo.ybSum + ""); //角色游戏币余额
                juHeGameData.setRoleReincarnation(UserInfo.m_RLevel + ""); //角色转生等级

                // The guild join time is attached as enter_party_time only when both the guild
                // name and the join time are non-empty.
                if (!"".equals(UserInfo.m_GuildName) && !"".equals(UserInfo.joinGuildTime)) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("enter_party_time", UserInfo.joinGuildTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    juHeGameData.setExtendInfo(jo);//角色拓展信息
                }
                // HyData receives the role id only after the SDK submission, and an early return
                // skips both.
                JuHeSdk.getInstance().doJuHeSubmitGameData(juHeGameData, JuHeConstants.JUHE_DATA_ROLE_LOGIN);//角色登录
                HyData.setRoleId(UserInfo.m_RoleUid);
            }
        });
    }

    /**
     * Only logs; no role-logout data is sent to the SDK.
     */
    public void LogoutRole() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKUtils.LogInfo("LogoutRole:");
            }
        });
    }

    /**
     * Submits create-role data with the given name, id and time, while level, server and stats
     * come from UserInfo.
     */
    public void CreateRole(final String roleName, final String roleId, final String createRoleTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKUtils.LogInfo("CreateRole:" + roleName + ":" + roleId + ":" + createRoleTime + ":" + UserInfo.m_ServerId + ":" + UserInfo.m_ServerName + ":" + UserInfo.m_Level);
                String cTime = createRoleTime;
                // Example: a time of "0" is replaced with currentTimeMillis/1000, so 1700000000123
                // ms becomes "1700000000".
                if (createRoleTime.equals("action") || createRoleTime.equals("0")) {
                    long time = System.currentTimeMillis()/1000;
                    cTime = "" + time;
                }
                SDKUtils.LogInfo("CreateRole:" + cTime);
                JuHeGameData juHeGameData = new JuHeGameData();
                juHeGameData.setRoleCreateTime(cTime);//创建角色的时间
                juHeGameData.setRoleId(roleId);//角色ID
                juHeGameData.setRoleLevel("" + UserInfo.m_Level);//角色等级
                juHeGameData.setRoleName(roleName);//角色名称
                juHeGameData.setServerId("" + UserInfo.m_ServerId);//区服id
                juHeGameData.setServerName(UserInfo.m_ServerName);//区服名称
                juHeGameData.setRoleVip(UserInfo.m_VIPLevel + "");

                juHeGameData.setRolePower(UserInfo.fightPower + "");//角色战力
                juHeGameData.setRoleParty(UserInfo.m_GuildName + "");//"公会名称"
                juHeGameData.setRoleBalance(UserInfo.ybSum + ""); //角色游戏币余额
                juHeGameData.setRoleReincarnation(UserInfo.m_RLevel + ""); //角色转生等级
                JuHeSdk.getInstance().doJuHeSubmitGameData(juHeGameData, JuHeConstants.JUHE_DATA_CREATE_ROLE);//创建角色
            }
        });
    }

    /**
     * Sends level-up data, placing nowTime in the create-time field, with all role details taken
     * from UserInfo.
     */
    public void LevelUp(final long nowTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKUtils.LogInfo("LevelUp:" + UserInfo.m_Level + "  ntime=" + String.valueOf(nowTime));
                JuHeGameData juHeGameData = new JuHeGameData();
                // The caller's nTime is passed through as a decimal string, with no conversion
                // between seconds and milliseconds.
                juHeGameData.setRoleCreateTime(String.valueOf(nowTime));//获取当前的时间
                juHeGameData.setRoleId(UserInfo.m_RoleUid);//角色ID
                juHeGameData.setRoleLevel("" + UserInfo.m_Level);//角色等级
                juHeGameData.setRoleName(UserInfo.m_RoleName);//角色名称
                juHeGameData.setServerId("" + UserInfo.m_ServerId);//区服id
                juHeGameData.setServerName(UserInfo.m_ServerName);//区服名称
                juHeGameData.setRoleVip(UserInfo.m_VIPLevel + "");

                juHeGameData.setRolePower(UserInfo.fightPower + "");//角色战力
                juHeGameData.setRoleParty(UserInfo.m_GuildName + "");//"公会名称"
                juHeGameData.setRoleBalance(UserInfo.ybSum + ""); //角色元宝余额
                juHeGameData.setRoleReincarnation(UserInfo.m_RLevel + ""); //角色转生等级
                if (!"".equals(UserInfo.m_GuildName) && !"".equals(UserInfo.joinGuildTime)) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("enter_party_time", UserInfo.joinGuildTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    juHeGameData.setExtendInfo(jo);//角色拓展信息
                }
                JuHeSdk.getInstance().doJuHeSubmitGameData(juHeGameData, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);//角色等级提升
            }
        });
    }

    /**
     * Reports a guild join only when both a guild name and a join time are stored; otherwise it
     * just logs.
     */
    public void JoinGuild() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKUtils.LogInfo("上报申请行会成功：" + UserInfo.m_GuildName + "," + UserInfo.joinGuildTime);
                // The empty-string checks guard the extend info, and the whole submission is
                // skipped if either value is missing.
                if (!"".equals(UserInfo.m_GuildName) && !"".equals(UserInfo.joinGuildTime)) {
                    JuHeGameData juHeGameData = new JuHeGameData();
                    juHeGameData.setRoleId(UserInfo.m_RoleUid);//角色ID
                    juHeGameData.setRoleLevel("" + UserInfo.m_Level);//角色等级
                    juHeGameData.setRoleName(UserInfo.m_RoleName);//角色名称
                    juHeGameData.setServerId("" + UserInfo.m_ServerId);//区服id
                    juHeGameData.setServerName(UserInfo.m_ServerName);//区服名称
                    juHeGameData.setRoleVip(UserInfo.m_VIPLevel + "");


                    juHeGameData.setRolePower(UserInfo.fightPower + "");//角色战力
                    juHeGameData.setRoleParty(UserInfo.m_GuildName + "");//"公会名称"
                    juHeGameData.setRoleBalance(UserInfo.ybSum + ""); //角色游戏币余额
                    juHeGameData.setRoleReincarnation(UserInfo.m_RLevel + ""); //角色转生等级

                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("enter_party_time", UserInfo.joinGuildTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    juHeGameData.setExtendInfo(jo);//角色拓展信息
                    JuHeSdk.getInstance().doJuHeSubmitGameData(juHeGameData, JuHeConstants.JUHE_DATA_ROLE_ENTER_PARTY);//申请加入行会
                }
            }
        });
    }

    /**
     * Single path to Unity: every reply goes to the DataDecoder method of the SDKMsgDecoder game
     * object, and the payload is logged first.
     */
    private void SendMessage(String data) {
        SDKUtils.LogInfo("SendMsg2Unity: " + data);
        UnityPlayer.UnitySendMessage("SDKMsgDecoder", "DataDecoder", data);
    }

    /**
     * @param data Json格式字符串,用来传递Unity为SDK提供数据
     */
    public void SetData(String data) {
        // Expects {"data":{"id":...,"value":...}} with a string value. Numeric ids use
        // Integer.parseInt, whose NumberFormatException is not caught by the JSONException
        // handler.
        SDKUtils.LogInfo("SetData:" + data);
        try {
            JSONObject jObj = new JSONObject(data);
            JSONObject jData = jObj.getJSONObject("data");
            String id = jData.getString("id");
            String value = jData.getString("value");
            SDKUtils.LogInfo("SetData === " + id + "----------" + value);
            // Ids not listed here are ignored without a log entry.
            switch (id) {
                case "roleGold":
                    UserInfo.roleGold = value;
                    break;
                case "guildName":
                    UserInfo.m_GuildName = value;
                    break;
                case "level":
                    // Example: value "35" sets the level to 35, and "35a" throws out of SetData.
                    UserInfo.m_Level = Integer.parseInt(value);
                    break;
                case "rolename":
                    UserInfo.m_RoleName = value;
                    break;
                case "roleid":
                    UserInfo.m_RoleUid = value;
                    break;
                case "servername":
                    UserInfo.m_ServerName = value;
                    break;
                case "serverid":
                    UserInfo.m_ServerId = Integer.parseInt(value);
                    break;
                case "rolevip":
                    UserInfo.m_VIPLevel = Integer.parseInt(value);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SDKUtils.LogInfo(e.getMessage());
        }
    }

    /**
     * The label is fetched twice, once for the log and once for the return value.
     */
    public String getChannelLabel() {
        SDKUtils.LogInfo("getChannelLabel:" + XMUtils.getChannelLabel(this));
        return XMUtils.getChannelLabel(this);
    }

    /**
     * Opens the image picker on external media; the picked result returns through onActivityResult
     * with PHOTO_REQUEST_CODE.
     */
    private void OpenGallery() {
        SDKUtils.LogInfo("OpenGallery");
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_CODE);
    }

    /**
     * Requests only the permissions not yet granted, and calls the listener's granted() once for
     * each permission that is already held.
     */
    public void requestRuntimePermissions(String[] permissions, PermissionListener listener) {
        mListener = listener;

        List<String> permissionsList = new ArrayList<>();
        // Example: with three permissions of which two are held, granted() is called twice and one
        // permission is requested.
        for (String permission : permissions) {
            SDKUtils.LogInfo("需要申请的权限=" + permission);
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            } else if (mListener != null) {
                mListener.granted();
            }
        }
        SDKUtils.LogInfo("动态申请权限长度：" + permissionsList.size());
        if (!permissionsList.isEmpty()) {
            //询问用户获取权限。
            SDKUtils.LogInfo("" + permissionsList.size());
            // The request reuses PHOTO_REQUEST_CODE as its request code.
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), PHOTO_REQUEST_CODE);
        } else {
            SDKUtils.LogInfo("动态权限列表为空,正式调用sdk初始化");
        }
    }

    /**
     * The grant results go to the superclass and then the SDK; the stored listener is not called
     * from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKUtils.LogInfo("权限结果："+permissions);
        // The SDK receives every permission result, including those for requests made by
        // requestRuntimePermissions.
        JuHeSdk.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}

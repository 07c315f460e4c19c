package com.nordevik.utils;

import android.app.Activity;

import com.nordevik.interfaces.HYGameWxLoginCallBack;

import java.util.ArrayList;
import java.util.List;

/** SDK运行时的状态: 初始化配置、当前账号、角色 */
public class HYGameSettings {

    public static HYGameSettings settings = new HYGameSettings();

    public static HYGameSettings instance() {
        return settings;
    }

    public Activity gameActivity;

    public String jhAppId;
    public String jhUserId;
    public String jhPackageId;

    //初始化配置
    public boolean isOpenDeviceVerification;
    public boolean isOpenEmulatorCheck;
    public boolean isOpenUserAgent;
    public boolean isShowRzxx;
    public boolean isOpenFastLogin;
    public boolean openPicCodeVerify;
    public boolean isAlertTerms;
    public int activity_exchange_num;
    public boolean is_show_bubbles;
    public int fastLoginType;
    public int firstLoginType;
    public List<Integer> newLoginType = new ArrayList<>();
    public int bbsAction;
    public boolean isSupportPnsLogin;

    //当前账号
    public boolean isRegister;
    public String hyUserName;
    public String hyUserId;
    public String accessToken;
    public boolean isBindPhone;
    public volatile boolean isLogined;
    public String hyUserRegisterTime;
    public boolean needShownGiftBubble;

    //当前角色
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
    public String roleCreateTime;

    public HYGameWxLoginCallBack wxLoginCallBack;
}

package com.nordevik.android.platform;

/** 游戏通过 doAction/SetData 传入的账号与角色数据 */
public class UserInfo {
    public static String m_UserID = "";
    public static String m_UserName = "";
    public static String m_Token = "";
    public static String m_RoleName = "";
    public static String m_RoleUid = "";
    public static int m_Level = 0;
    public static int m_RLevel = 0;
    public static int m_VIPLevel = 0;
    public static int fightPower = 0;
    public static int ybSum = 0;
    public static String m_GuildName = "";
    public static String joinGuildTime = "";
    public static int m_ServerId = 0;
    public static String m_ServerName = "";
    public static String roleGold = "";

    public static void ClearData() {
        m_UserID = "";
        m_UserName = "";
        m_Token = "";
        m_RoleName = "";
        m_RoleUid = "";
        m_Level = 0;
        m_RLevel = 0;
        m_VIPLevel = 0;
        fightPower = 0;
        ybSum = 0;
        m_GuildName = "";
        joinGuildTime = "";
        m_ServerId = 0;
        m_ServerName = "";
        roleGold = "";
    }
}

package com.nordevik.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordevik.utils.HYGameUserInfo;

import java.util.ArrayList;
import java.util.List;

/** 本机登录过的账号 */
public class UserDBManager {

    private static final UserDBManager manager = new UserDBManager();
    private SQLiteOpenHelper helper;

    public static UserDBManager getInstance() {
        return manager;
    }

    public void init(Context context) {
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "hygame_user.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE user (username TEXT PRIMARY KEY, password TEXT, flag TEXT, is_bind_phone TEXT, is_phone TEXT, is_identity TEXT, login_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public boolean checkTableIsEmpty() {
        return getAllUserInfo() == null;
    }

    /** 没有账号时返回null */
    public List<HYGameUserInfo> getAllUserInfo() {
        List<HYGameUserInfo> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query("user", new String[]{"username", "password", "login_time"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                list.add(new HYGameUserInfo(c.getString(0), c.getString(1), c.getLong(2)));
            }
        }
        return list.isEmpty() ? null : list;
    }

    /** 保存或更新账号, 记下登录时间 */
    public void addNormalUserInfo(String name, String password, String flag, String isBindPhone, String isPhone, String isIdentity) {
        ContentValues values = new ContentValues();
        values.put("username", name);
        values.put("password", password);
        values.put("flag", flag);
        values.put("is_bind_phone", isBindPhone);
        values.put("is_phone", isPhone);
        values.put("is_identity", isIdentity);
        values.put("login_time", System.currentTimeMillis());
        helper.getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

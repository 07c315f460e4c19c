package com.hydata;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the HyData analytics SDK (not part of this project): it keeps each event in {@link #events}, with
 * the super properties, account, channel user and role ids of the moment, and logs it.
 */
public class HyData {

    /** Every event tracked, in order. */
    public static final List<JSONObject> events = new ArrayList<JSONObject>();

    private static JSONObject superProperties = new JSONObject();
    private static String accountId = "";
    private static String channelUserId = "";
    private static String roleId = "";

    public static void init(Context context, String mode) {
        Log.i("HyData", "init " + context.getPackageName() + " mode " + mode);
    }

    public static void setAccountId(String id) {
        accountId = id;
    }

    public static void setChannelUserId(String id) {
        channelUserId = id;
    }

    public static void setRoleId(String id) {
        roleId = id;
    }

    public static void setSuperProperty(JSONObject properties) {
        superProperties = properties;
    }

    public static void event(String name, JSONObject properties) {
        try {
            JSONObject event = new JSONObject(superProperties.toString());
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                event.put(key, properties.get(key));
            }
            event.put("#event", name).put("#account_id", accountId).put("#channel_user_id", channelUserId).put("#role_id", roleId);
            synchronized (events) {
                events.add(event);
            }
            Log.i("HyData", event.toString());
        } catch (JSONException e) {
            Log.e("HyData", "event " + name, e);
        }
    }
}

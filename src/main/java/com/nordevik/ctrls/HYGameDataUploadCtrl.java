/*
 * Reports role and tracking events to the server and ignores the replies. The three role methods
 * build the same JSON payload from the current user id in HYGameSettings plus the server and role
 * fields, and differ only in which HYGameWebApi endpoint receives it. The two remaining methods
 * forward a single action string. Every result callback is empty, so callers get no signal of
 * success or failure.
 */
package com.nordevik.ctrls;

import android.app.Activity;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameDataUploadCtrl {
    public static HYGameDataUploadCtrl ctrl = null;

    public static HYGameDataUploadCtrl instance() {
        if (ctrl == null) {
            ctrl = new HYGameDataUploadCtrl();
        }
        return ctrl;
    }


    /**
     * roleCreateTime must be a decimal count of seconds, which is multiplied by 1000 to get
     * milliseconds for timeStampToDate; for example "120" becomes 120000. A non-numeric value
     * throws NumberFormatException out of the method, because only JSONException is caught.
     */
    public void upLoadRoleCreate(Activity activity, String roleid, String roleName, String rolelevel, String serverid, String serverName, String roleCreateTime) {
        try {
            JSONObject params = new JSONObject();
            // Reads the static settings field directly, so the payload carries whichever user id
            // is stored when the call is made.
            params.put("user_id", HYGameSettings.settings.hyUserId);
            params.put("server_id", serverid);
            params.put("server_name", serverName);
            params.put("role_id", roleid);
            params.put("role_name", roleName);
            params.put("role_level", rolelevel);
            params.put("create_time", HYGameUtils.timeStampToDate(Long.parseLong(roleCreateTime) * 1000l, null));
            // The response is discarded, so a failed upload is neither retried nor reported.
            HYGameWebApi.getInstance().nordevikCreateRole(activity, params, new HYGameWebResult() {
                @Override
                public void result(String res) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload and time conversion as upLoadRoleCreate; only the endpoint differs.
     */
    public void upLoadRoleLogin(Activity activity, String roleid, String roleName, String rolelevel, String serverid, String serverName, String roleCreateTime) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", HYGameSettings.settings.hyUserId);
            params.put("server_id", serverid);
            params.put("server_name", serverName);
            params.put("role_id", roleid);
            params.put("role_name", roleName);
            params.put("role_level", rolelevel);
            params.put("create_time", HYGameUtils.timeStampToDate(Long.parseLong(roleCreateTime) * 1000l, null));
            HYGameWebApi.getInstance().nordevikRoleLogin(activity, params, new HYGameWebResult() {
                @Override
                public void result(String res) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload and time conversion as upLoadRoleCreate, sent to the level-up endpoint;
     * rolelevel is passed through as given.
     */
    public void upLoadRoleLevelUp(Activity activity, String roleid, String roleName, String rolelevel, String serverid, String serverName, String roleCreateTime) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", HYGameSettings.settings.hyUserId);
            params.put("server_id", serverid);
            params.put("server_name", serverName);
            params.put("role_id", roleid);
            params.put("role_name", roleName);
            params.put("role_level", rolelevel);
            params.put("create_time", HYGameUtils.timeStampToDate(Long.parseLong(roleCreateTime) * 1000l, null));
            HYGameWebApi.getInstance().nordevikRoleLevelUp(activity, params, new HYGameWebResult() {
                @Override
                public void result(String res) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * action is passed to the endpoint unchanged, and the result is discarded.
     */
    public void upLoadPhoneBind(Activity activity, String action) {
        HYGameWebApi.getInstance().nordevikDataPhoneBindPopup(activity, action, new HYGameWebResult() {
            @Override
            public void result(String res) {

            }
        });
    }

    /**
     * Like upLoadPhoneBind, forwards action unchanged and ignores the reply.
     */
    public void upLoadPnsLogin(Activity activity, String action) {
        HYGameWebApi.getInstance().nordevikDataQuickVerification(activity, action, new HYGameWebResult() {
            @Override
            public void result(String res) {

            }
        });
    }
}

package com.chuanglan.shanyan_sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Common utils.
 */
public abstract class CommonUtils {

    /**
     * Is empty boolean.
     *
     * @param str the str, may be null
     * @return true when null or of length 0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Builds the error message reported for a failed auth.
     *
     * @param code the code
     * @param appId the app id
     * @param message the message
     * @return the error message as JSON text
     */
    public static String buildErrorMessage(int code, String appId, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("appId", appId);
            error.put("message", message);
        } catch (JSONException e) {
            return code + " " + message;
        }
        return error.toString();
    }
}

/*
 * Creates payment orders on the server and later confirms them. createOrder checks the required
 * fields and sends the order with the current access token and user id. On success it stores the
 * server's create date and the price in instance fields. checkOrderSuccess reads those fields when
 * it reports a paid order to HYGameBoxCtrl, so they describe the most recent successful order
 * rather than the one whose id is being checked. Confirmation results go both to the supplied
 * callback and to the game-level callback from HYGameImp.
 */
package com.nordevik.ctrls;

import android.app.Activity;
import android.util.Log;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGamePayCtrl {
    public static HYGamePayCtrl model = null;
    /**
     * These stay "0" until a createOrder succeeds, and each later success overwrites them.
     */
    private String orderCreateTime = "0";
    private String orderPrice = "0";

    public static HYGamePayCtrl instance() {
        if (model == null) {
            model = new HYGamePayCtrl();
        }
        return model;
    }

    public void createOrder(final Activity activity, String product_price, int product_num, String product_name, String product_id, String orderId, String server_id, String product_ext, String role_id, String role_name, final HYGameCommonResult cb) {
        String webSource = "sjpay";
        // Built before validation runs; for example, price "6" and quantity 1 give "sjpay:6:1".
        String payChannel = webSource + ":" + product_price + ":" + product_num;
        String packageName = activity.getPackageName();
        // Checks run in this order and stop at the first empty field; product_num, orderId and
        // product_ext are not checked.
        if (HYGameUtils.checkEmpty(product_price)) {
            cb.onFailed("价格不能为空");
            return;
        }
        if (HYGameUtils.checkEmpty(product_name)) {
            cb.onFailed("商品名不能为空");
            return;
        }
        if (HYGameUtils.checkEmpty(product_id)) {
            cb.onFailed("商品id不能为空");
            return;
        }
        if (HYGameUtils.checkEmpty(server_id)) {
            cb.onFailed("服务器id不能为空");
            return;
        }
        if (HYGameUtils.checkEmpty(role_id)) {
            cb.onFailed("角色id不能为空");
            return;
        }
        if (HYGameUtils.checkEmpty(role_name)) {
            cb.onFailed("角色名不能为空");
            return;
        }

        // orderId is the caller's own id, sent to the server; the server replies with its own
        // order_id, which is the one returned to the caller.
        HYGameWebApi.getInstance().nordevikCreateOrder(activity, HYGameSettings.instance().accessToken, HYGameSettings.instance().hyUserId, product_name, product_id, product_price, orderId, server_id, webSource, payChannel, product_ext, role_id, role_name, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);
                    if (!json.optBoolean("success")) {
                        cb.onFailed(json.optString("msg"));
                    } else {
                        // The server's order id is passed back to the caller, who needs it later
                        // for checkOrderSuccess.
                        String hyOrderId = json.optJSONObject("data").optString("order_id");
                        orderCreateTime = json.optJSONObject("data").optString("create_date");
                        // Records the price of this order for the box upload in checkOrderSuccess.
                        orderPrice = product_price;
                        cb.onSuccess(hyOrderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed("JSONException");
                }
            }
        });
    }

    /**
     * Needs both success true and code 201 to count as paid; for example, success true with code
     * 200 takes the failure branch and calls onPayFailed.
     */
    public void checkOrderSuccess(final Activity activity, final String hyOrderId, final HYGameCommonResult cb) {
        HYGameWebApi.getInstance().nordevikCheckOrder(activity, hyOrderId, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    return;
                }
                Log.d("kxd", "checkOrderSuccess res = " + res);
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success") && json.optInt("code") == 201) {
                        JSONObject cb_json = new JSONObject();
                        cb_json.put("code", "0");
                        cb_json.put("msg", "close web pay");
                        // Order of effects: the game callback first, then the upload to
                        // HYGameBoxCtrl using the stored create time and price, and finally the
                        // caller's callback.
                        HYGameImp.instance().getHYGameCb().onPaySuccess(cb_json);
                        HYGameBoxCtrl.instance().upLoadOrderInfoToBox(activity, hyOrderId, orderCreateTime, orderPrice);
                        cb.onSuccess(HYGameRes.instance().getString(activity, "nordevik_function_success"));
                    } else {
                        // The numeric code is turned into a string, so a response without a code
                        // reports "0".
                        HYGameImp.instance().getHYGameCb().onPayFailed(json.optInt("code") + "", json.optString("msg"), "");
                        cb.onFailed(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed("JSONException");
                }
            }
        });
    }
}

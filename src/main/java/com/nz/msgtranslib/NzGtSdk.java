/*
 * Wraps a GtSdkClient behind a small API of configuration requests. init creates the client once
 * and passes the service name and callback interface on to it, and every other method first checks
 * that init was called, otherwise logging and returning false or null. loadConfigFile, getConfig,
 * addConfig and delConfig forward straight to the client, and config hands out a reused
 * NzGtSdkConfig builder bound to it. listConfig, clearConfig and getVersion each build a JSON
 * packet here and give it to the client's sendPacket, so for them true only means the packet was
 * handed over.
 */
package com.nz.msgtranslib;

import android.net.LocalSocket;
import android.util.Log;

import com.nz.GtSdkClient;
import com.nz.MsgTransVo;

import org.json.JSONException;
import org.json.JSONObject;

public class NzGtSdk {
    /**
     * Null until init, and every API method tests it before use.
     */
    private GtSdkClient nzSdkIns;
    private static String LOG_TAG = "NZ_GT_SK";
    private NzGtSdkConfig mConfig;

    public interface NzGtSdkInterface {
        void onAddConfigRes(boolean state, String msg);
        void onDelConfigRes(boolean state, String msg);
        void onClearConfigRes(boolean state, String msg);
        void onListConfigRes(boolean state, String msg);
        void onGetConfigRes(boolean state, String msg);
        void onLoadConfigFileRes(boolean state, String msg);
        void onGetVersionRes(boolean state, String msg);
    }

    public boolean init(String service, final NzGtSdkInterface nzGtSdkHandler) {
        // Repeated init calls reuse the same client, so the result depends on how the client
        // handles a second init.
        if (nzSdkIns == null) {
            nzSdkIns = new GtSdkClient();
        }

        return nzSdkIns.init(service, nzGtSdkHandler);
    }

    public void setDebug(boolean enable) {
        // Before init this does nothing, and the flag is not remembered for a later init.
        if (nzSdkIns != null) {
            nzSdkIns.debug = enable;
        }
    }

    // region api

    /**
     * <b>加载配置文件</b></br>
     *
     * <p>[param] path 文件路径</br>
     *
     * <p>[return] true:成功 false:失败
     */
    public boolean loadConfigFile(String path) {
        if (nzSdkIns == null) {
            Log.e(LOG_TAG, "loadConfigFile: sdk not init");
            return false;
        }

        // The result comes entirely from the client; no socket check is done here, unlike
        // listConfig.
        return nzSdkIns.loadConfigFile(path);
    }


    /**
     * <b>获取配置</b></br>
     *
     * <p>[param] key 配置的key</br>
     *
     * <p>[return] true:成功 false:失败
     */
    public boolean getConfig(String key) {
        if (nzSdkIns == null) {
            Log.e(LOG_TAG, "getConfig: sdk not init");
            return false;
        }

        return nzSdkIns.getConfig(key);
    }

    /**
     * <b>添加配置</b></br>
     *
     * <p>[param] value 配置的value</br>
     *
     * <p>[return] true:成功 false:失败
     */
    public boolean addConfig(String value) {
        if (nzSdkIns == null) {
            Log.e(LOG_TAG, "addConfig: sdk not init");
            return false;
        }

        return nzSdkIns.addConfig(value);
    }

    /**
     * <b>删除配置</b></br>
     *
     * <p>[param] key 配置的key</br>
     *
     * <p>[return] true:成功 false:失败
     */
    public boolean delConfig(String key) {
        if (nzSdkIns == null) {
            Log.e(LOG_TAG, "delConfig: sdk not init");
            return false;
        }

        return nzSdkIns.deleteConfig(key);
    }

    /**
     * <b>获取批量添加配置的构建器</b></br>
     *
     * <p>[return] 未初始化时为null
     */
    public NzGtSdkConfig config() {
        if (nzSdkIns == null) {
            Log.e(LOG_TAG, "config: sdk not init");
            return null;
        }

        // One builder is kept and re-bound on each call; its init clears the map, so calling
        // config() again drops any pairs added but not yet committed.
        if (mConfig == null) {
            mConfig = new NzGtSdkConfig();
        }

        mConfig.init(nzSdkIns);
        return mConfig;
    }

    /**
     * <b>列出配置</b></br>
     *
     * <p>[return] true:成功 false:失败
     */
    public boolean listConfig() {
        if (nzSdkIns == null) {
            Log.e(LOG_TAG, "listConfig: sdk not init");
            return false;
        }

        boolean res = false;
        // Read once into a local so the null check and the isConnected test apply to the same
        // socket object.
        LocalSocket socket = nzSdkIns.socket;
        if (socket != null && socket.isConnected()) {
            try {
                JSONObject msgJson = new JSONObject();
                msgJson.put("service", nzSdkIns.service);
                // The request carries an empty msg; listConfig, clearConfig and getVersion differ
                // only in the packet type number.
                msgJson.put("msg", "");
                msgJson.put("ts", System.currentTimeMillis());
                String msg = msgJson.toString();
                // length is the byte count of the JSON text in the default charset.
                byte[] msgBytes = msg.getBytes();
                MsgTransVo vo = new MsgTransVo();
                vo.type = 145;
                vo.length = msgBytes.length;
                vo.message = msg;
                // Sent through sendPacket directly rather than through an executor; res is set
                // only after sendPacket returns.
                nzSdkIns.sendPacket(vo);
                res = true;
            } catch (JSONException e) {
                Log.e("NZ_GT_SDK", "msg to json error", new Throwable(e));
            }
        } else {
            // When not connected, nothing is sent and false is returned.
            Log.e("NZ_GT_SDK", "socket is not connect");
        }
        return res;
    }

    /**
     * <b>清空配置</b></br>
     *
     * <p>[return] true:成功 false:失败
     */
    public boolean clearConfig() {
        if (nzSdkIns == null) {
            Log.e(LOG_TAG, "clearConfig: sdk not init");
            return false;
        }

        boolean res = false;
        LocalSocket socket = nzSdkIns.socket;
        if (socket != null && socket.isConnected()) {
            try {
                JSONObject msgJson = new JSONObject();
                msgJson.put("service", nzSdkIns.service);
                msgJson.put("msg", "");
                msgJson.put("ts", System.currentTimeMillis());
                String msg = msgJson.toString();
                byte[] msgBytes = msg.getBytes();
                MsgTransVo vo = new MsgTransVo();
                // Same packet as listConfig except for type number 139.
                vo.type = 139;
                vo.length = msgBytes.length;
                vo.message = msg;
                nzSdkIns.sendPacket(vo);
                res = true;
            } catch (JSONException e) {
                Log.e("NZ_GT_SDK", "msg to json error", new Throwable(e));
            }
        } else {
            Log.e("NZ_GT_SDK", "socket is not connect");
        }
        return res;
    }

    /**
     * <b>获取版本</b></br>
     *
     * <p>[return] true:成功 false:失败
     */
    public boolean getVersion() {
        if (nzSdkIns == null) {
            Log.e(LOG_TAG, "sendMsg: sdk not init");
            return false;
        }

        boolean res = false;
        LocalSocket socket = nzSdkIns.socket;
        if (socket != null && socket.isConnected()) {
            try {
                JSONObject msgJson = new JSONObject();
                msgJson.put("service", nzSdkIns.service);
                msgJson.put("msg", "");
                msgJson.put("ts", System.currentTimeMillis());
                String msg = msgJson.toString();
                byte[] msgBytes = msg.getBytes();
                MsgTransVo vo = new MsgTransVo();
                // Same packet as listConfig except for type number 143.
                vo.type = 143;
                vo.length = msgBytes.length;
                vo.message = msg;
                nzSdkIns.sendPacket(vo);
                res = true;
            } catch (JSONException e) {
                Log.e("NZ_GT_SDK", "msg to json error", new Throwable(e));
            }
        } else {
            Log.e("NZ_GT_SDK", "socket is not connect");
        }
        return res;
    }

    // endregion
}

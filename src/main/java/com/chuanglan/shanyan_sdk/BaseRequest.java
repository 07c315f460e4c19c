package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The type Base request. 在子线程发送请求, 在主线程回调结果
 */
public class BaseRequest {

    private static final String TAG = "ShanYanTask";

    /** The url. */
    protected String url;

    /** The context. */
    protected Context context;

    /**
     * Instantiates a new Base request.
     *
     * @param url the url
     * @param context the context
     */
    public BaseRequest(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    /**
     * Sends the params as a form to the url and answers the callback on the main thread.
     *
     * @param method the method
     * @param params the params
     * @param callback the callback
     * @param isNeedLog whether the request and its answer are logged
     * @param requestId the request id
     */
    protected void request(final HttpMethod method, final Map params, final RequestCallback callback, final Boolean isNeedLog, final String requestId) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body;
                HttpURLConnection conn = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Object key : params.keySet()) {
                        Object value = params.get(key);
                        if (form.length() > 0) {
                            form.append("&");
                        }
                        form.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append("=")
                                .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                    }
                    if (Boolean.TRUE.equals(isNeedLog)) {
                        Log.d(TAG, requestId + " " + method + " " + url + " " + form);
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];
                    int n;
                    while (in != null && (n = in.read(bytes)) > 0) {
                        buffer.write(bytes, 0, n);
                    }
                    body = buffer.toString("UTF-8");
                    conn.disconnect();
                } catch (Exception e) {
                    code = -1;
                    body = e.toString();
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (Boolean.TRUE.equals(isNeedLog)) {
                    Log.d(TAG, requestId + " response " + code + " " + body);
                }
                final int resCode = code;
                final String resBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resCode == HttpURLConnection.HTTP_OK) {
                            callback.onSuccess(resBody);
                        } else {
                            callback.onFailure(resCode, resBody);
                        }
                    }
                });
            }
        }).start();
    }
}

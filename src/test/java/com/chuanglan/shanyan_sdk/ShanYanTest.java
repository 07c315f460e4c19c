package com.chuanglan.shanyan_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.SystemClock;

import host.PlatformServer;
import host.Sandbox;
import host.ShanYanRoutes;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShanYanTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiUrls.logUrl = PlatformServer.start() + "/log/fdr/v3";
    }

    @AfterClass
    public static void stopServer() {
        PlatformServer.stop();
    }

    private static List<String> post(Map<String, String> params) {
        final List<String> answers = new ArrayList<String>();
        new PostRequest(ApiUrls.logUrl, RuntimeEnvironment.getApplication()).post(params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                answers.add(response);
            }

            @Override
            public void onFailure(int code, String message) {
                answers.add(code + " " + message);
            }
        }, false, "test");
        assertTrue(Sandbox.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return !answers.isEmpty();
            }
        }, 10000));
        return answers;
    }

    private static Map<String, String> lastReport(final int count) {
        assertTrue(Sandbox.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return ShanYanRoutes.reports.size() >= count;
            }
        }, 10000));
        return ShanYanRoutes.reports.get(count - 1);
    }

    @Test
    public void postReturnsTheServersAnswerOrTheFailure() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "app");
        params.put("code", "1000");
        params.put("status", "1");
        int before = ShanYanRoutes.reports.size();
        assertEquals(0, new JSONObject(post(params).get(0)).getInt("code"));
        assertEquals("app", lastReport(before + 1).get("appId"));
        params.remove("status");
        assertEquals("status is missing", new JSONObject(post(params).get(0)).getString("message"));

        PlatformServer.stop();
        try {
            assertTrue(post(params).get(0).startsWith("-1 java.net.ConnectException"));
        } finally {
            PlatformServer.start();
        }
    }

    @Test
    public void anAnswerCutOffAfterItsStatusIsAFailure() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket client = server.accept();
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\n{\"code\":".getBytes("UTF-8"));
                    client.shutdownOutput();
                    while (client.getInputStream().read() >= 0) {
                    }
                    client.close();
                } catch (Exception e) {
                }
            }
        }).start();
        String logUrl = ApiUrls.logUrl;
        ApiUrls.logUrl = "http://127.0.0.1:" + server.getLocalPort() + "/log/fdr/v3";
        try {
            String answer = post(new HashMap<String, String>()).get(0);
            assertTrue(answer, answer.startsWith("-1 java.io.IOException"));
        } finally {
            ApiUrls.logUrl = logUrl;
            server.close();
        }
    }

    @Test
    public void authResultsSetTheStatusAndReachTheLogServer() throws Exception {
        AuthResultCallbacks callbacks = new AuthResultCallbacks();
        long now = SystemClock.uptimeMillis();
        int before = ShanYanRoutes.reports.size();
        callbacks.authSuccessed(1, 1000, "ok", "app", 0, "CMCC", 5L, now, now);
        assertEquals(AuthConstants.statusSucceeded, AuthConstants.authStatus.get());
        Map<String, String> report = lastReport(before + 1);
        assertEquals("11", report.get("type"));
        assertEquals(String.valueOf(AuthConstants.statusSucceeded), report.get("status"));
        assertEquals("CMCC", report.get("operatorType"));

        callbacks.authFailed(2, 1023, "timeout", "app", 0, "CUCC", 6L, now, now);
        assertEquals(AuthConstants.statusFailed, AuthConstants.authStatus.get());
        report = lastReport(before + 2);
        assertEquals(String.valueOf(AuthConstants.statusFailed), report.get("status"));
        assertEquals("timeout", new JSONObject(report.get("message")).getString("message"));
    }

    @Test
    public void romUtilsNameTheDevicesRom() {
        assertEquals(Build.DISPLAY, RomUtils.getRomVersion());
        assertTrue(RomUtils.isRom(Build.MANUFACTURER.toUpperCase()));
        assertFalse(RomUtils.isRom("MIUI"));
    }
}

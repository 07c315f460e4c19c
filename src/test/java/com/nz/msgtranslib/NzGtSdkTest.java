package com.nz.msgtranslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.NzDaemon;
import host.Sandbox;
import host.ShadowLocalSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class NzGtSdkTest {

    private final NzDaemon daemon = new NzDaemon();
    private final List<String> results = new ArrayList<String>();
    private final NzGtSdk sdk = new NzGtSdk();
    private final NzGtSdk.NzGtSdkInterface handler = new NzGtSdk.NzGtSdkInterface() {
        @Override
        public void onAddConfigRes(boolean state, String msg) {
            results.add("add " + state + " " + msg);
        }

        @Override
        public void onDelConfigRes(boolean state, String msg) {
            results.add("del " + state + " " + msg);
        }

        @Override
        public void onClearConfigRes(boolean state, String msg) {
            results.add("clear " + state + " " + msg);
        }

        @Override
        public void onListConfigRes(boolean state, String msg) {
            results.add("list " + state + " " + msg);
        }

        @Override
        public void onGetConfigRes(boolean state, String msg) {
            results.add("get " + state + " " + msg);
        }

        @Override
        public void onLoadConfigFileRes(boolean state, String msg) {
            results.add("load " + state + " " + msg);
        }

        @Override
        public void onGetVersionRes(boolean state, String msg) {
            results.add("version " + state + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        daemon.start();
    }

    @After
    public void tearDown() throws Exception {
        daemon.stop();
    }

    private String next(boolean sent) {
        assertTrue(sent);
        final int count = results.size() + 1;
        assertTrue(results.toString(), Sandbox.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return results.size() >= count;
            }
        }, 10000));
        return results.get(count - 1);
    }

    @Test
    public void keepsTheConfigThroughEveryCall() throws Exception {
        assertTrue(sdk.init("game", handler));
        assertEquals("add true added 1", next(sdk.addConfig("volume=7;")));
        assertEquals("add true added 2", next(sdk.config().add(" name ", "Li Lei").add("level", "12").commit()));
        assertEquals("Li Lei", daemon.config.get("name"));
        assertEquals("get true name=Li Lei;", next(sdk.getConfig("name")));
        File file = File.createTempFile("nzgt", ".conf");
        Files.write(file.toPath(), "region=cn\n".getBytes("UTF-8"));
        assertEquals("load true loaded 1", next(sdk.loadConfigFile(file.getPath())));
        assertEquals("del true deleted volume=7;", next(sdk.delConfig("volume")));
        assertEquals("list true name=Li Lei;level=12;region=cn;", next(sdk.listConfig()));
        assertEquals("version true " + NzDaemon.VERSION, next(sdk.getVersion()));
        assertEquals("clear true cleared", next(sdk.clearConfig()));
        assertEquals("get false no config name", next(sdk.getConfig("name")));
        assertEquals("load false no file /no/such.conf", next(sdk.loadConfigFile("/no/such.conf")));
        assertTrue(daemon.received.get(0).startsWith("130 {\"service\":\"game_nzGtSdk\""));
    }

    @Test
    public void refusesCallsBeforeInitWhileNotConnectedAndWithEmptyKeys() throws Exception {
        assertFalse(sdk.addConfig("a=1;"));
        assertFalse(sdk.getVersion());
        assertNull(sdk.config());

        daemon.stop();
        assertTrue(sdk.init("game", handler));
        assertFalse(sdk.getConfig("a"));
        assertFalse(sdk.listConfig());
        assertFalse(sdk.clearConfig());
        assertFalse(sdk.getVersion());

        NzGtSdk connected = new NzGtSdk();
        daemon.start();
        assertTrue(connected.init("other", handler));
        assertFalse(connected.getConfig(""));
        assertFalse(connected.delConfig(""));
        assertFalse(connected.addConfig(""));
        assertFalse(connected.loadConfigFile(""));
        assertFalse(connected.config().commit());
    }
}

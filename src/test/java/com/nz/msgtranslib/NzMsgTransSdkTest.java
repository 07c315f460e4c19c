package com.nz.msgtranslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.LocalSocket;

import com.nz.MsgTransCore;

import host.NzDaemon;
import host.Sandbox;
import host.ShadowLocalSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class NzMsgTransSdkTest {

    private final NzDaemon daemon = new NzDaemon();
    private final List<String> events = new ArrayList<String>();
    private final NzMsgTransSdk sdk = new NzMsgTransSdk();
    private final NzMsgTransSdk.NzMsgTransInterface listener = new NzMsgTransSdk.NzMsgTransInterface() {
        @Override
        public void onMsgSendSuccess() {
            events.add("sent");
        }

        @Override
        public void onReceiveMsg(NzMsgObj nzMsgObj) {
            events.add(nzMsgObj.getService() + ":" + nzMsgObj.getMsg());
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

    private void awaitTrue(Sandbox.Condition condition) {
        assertTrue(events.toString(), Sandbox.until(condition, 10000));
    }

    private void awaitEvents(final int count) {
        awaitTrue(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return events.size() >= count;
            }
        });
    }

    private void send(String text) {
        NzMsgObj msg = new NzMsgObj();
        msg.setMsg(text);
        sdk.sendMsg(msg);
    }

    @Test
    public void registersSendsReceivesAndBeats() throws Exception {
        assertTrue(sdk.init("game", listener));
        assertTrue(sdk.isConnected());
        send("ping");
        awaitEvents(2);
        assertEquals("sent", events.get(0));
        assertEquals("game:ping", events.get(1));

        daemon.push("game", "from daemon");
        awaitEvents(3);
        assertEquals("game:from daemon", events.get(2));
        awaitTrue(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return daemon.count(104) == 2;
            }
        });
        assertEquals(1, daemon.count(100));
        assertTrue(daemon.received.get(0).contains("\"service\":\"game\""));
        assertEquals(1, daemon.count(101));
    }

    @Test
    public void reconnectsAfterTheDaemonRestarts() throws Exception {
        assertTrue(sdk.init("game", listener));
        daemon.stop();
        awaitTrue(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return !sdk.isConnected();
            }
        });
        daemon.start();
        awaitTrue(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return sdk.isConnected();
            }
        });
        send("again");
        awaitEvents(2);
        assertEquals("game:again", events.get(1));
    }

    @Test
    public void closesTheLostSocketWhenItReconnects() throws Exception {
        final MsgTransCore core = new MsgTransCore();
        assertTrue(core.init("game", listener));
        final LocalSocket lost = core.socket;
        daemon.stop();
        daemon.start();
        awaitTrue(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return core.socket != lost && core.socket.isConnected();
            }
        });
        assertFalse(lost.isConnected());
    }

    @Test
    public void refusesCallsBeforeInitAndWhileNotConnected() throws Exception {
        assertFalse(sdk.isConnected());
        send("lost");
        assertFalse(sdk.init("", listener));
        assertFalse(new NzMsgTransSdk().init("game", null));

        daemon.stop();
        assertTrue(sdk.init("game", listener));
        assertFalse(sdk.init("game", listener));
        assertFalse(sdk.isConnected());
        send("lost");
        Sandbox.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return false;
            }
        }, 300);
        assertEquals(0, daemon.count(103));
        assertTrue(events.isEmpty());
    }
}

package host;

import com.nz.msgtranslib.NzGtSdk;
import com.nz.msgtranslib.NzMsgObj;
import com.nz.msgtranslib.NzMsgTransSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Example of the nz libraries against the daemon stand-in: mvn -q -B exec:java@nz (after a build). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class NzExample {

    private final List<String> callbacks = new ArrayList<String>();

    private void print(String line) {
        System.out.println(line);
        callbacks.add(line);
    }

    private void await(final int count) {
        if (!Sandbox.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return callbacks.size() >= count;
            }
        }, 5000)) {
            throw new AssertionError("no callback after " + callbacks);
        }
    }

    @Test
    public void run() throws Exception {
        NzDaemon daemon = new NzDaemon();
        daemon.start();

        NzMsgTransSdk msgSdk = new NzMsgTransSdk();
        print("msg init: " + msgSdk.init("example", new NzMsgTransSdk.NzMsgTransInterface() {
            @Override
            public void onMsgSendSuccess() {
                print("onMsgSendSuccess");
            }

            @Override
            public void onReceiveMsg(NzMsgObj nzMsgObj) {
                print("onReceiveMsg " + nzMsgObj);
            }
        }));
        print("isConnected: " + msgSdk.isConnected());
        NzMsgObj hello = new NzMsgObj();
        hello.setMsg("hello daemon");
        msgSdk.sendMsg(hello);
        await(4);
        daemon.push("example", "hello app");
        await(5);

        NzGtSdk gtSdk = new NzGtSdk();
        print("gt init: " + gtSdk.init("example", new NzGtSdk.NzGtSdkInterface() {
            @Override
            public void onAddConfigRes(boolean state, String msg) {
                print("onAddConfigRes " + state + " " + msg);
            }

            @Override
            public void onDelConfigRes(boolean state, String msg) {
                print("onDelConfigRes " + state + " " + msg);
            }

            @Override
            public void onClearConfigRes(boolean state, String msg) {
                print("onClearConfigRes " + state + " " + msg);
            }

            @Override
            public void onListConfigRes(boolean state, String msg) {
                print("onListConfigRes " + state + " " + msg);
            }

            @Override
            public void onGetConfigRes(boolean state, String msg) {
                print("onGetConfigRes " + state + " " + msg);
            }

            @Override
            public void onLoadConfigFileRes(boolean state, String msg) {
                print("onLoadConfigFileRes " + state + " " + msg);
            }

            @Override
            public void onGetVersionRes(boolean state, String msg) {
                print("onGetVersionRes " + state + " " + msg);
            }
        }));
        File file = File.createTempFile("nz-example", ".conf");
        Files.write(file.toPath(), "region=cn\nlang=zh\n".getBytes("UTF-8"));
        gtSdk.addConfig("volume=7;");
        await(7);
        gtSdk.config().add("player", "Li Lei").add("level", "12").commit();
        await(8);
        gtSdk.getConfig("player");
        await(9);
        gtSdk.loadConfigFile(file.getPath());
        await(10);
        gtSdk.delConfig("volume");
        await(11);
        gtSdk.listConfig();
        await(12);
        gtSdk.getVersion();
        await(13);
        gtSdk.clearConfig();
        await(14);
        gtSdk.getConfig("player");
        await(15);
        daemon.stop();
    }

    public static void main(String[] args) {
        Sandbox.run(NzExample.class);
    }
}

package host;

import com.chuanglan.shanyan_sdk.ApiUrls;
import com.chuanglan.shanyan_sdk.AuthConstants;
import com.chuanglan.shanyan_sdk.AuthResultCallbacks;
import com.chuanglan.shanyan_sdk.PostRequest;
import com.chuanglan.shanyan_sdk.RequestCallback;
import com.chuanglan.shanyan_sdk.RomUtils;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Example of the ShanYan pieces against the platform server stand-in: mvn -q -B exec:java@shanyan (after a build). */
@RunWith(RobolectricTestRunner.class)
public class ShanYanExample {

    private final List<String> answers = new ArrayList<String>();

    private void await(final int count) {
        if (!Sandbox.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return answers.size() >= count;
            }
        }, 10000)) {
            throw new AssertionError("no answer after " + answers);
        }
    }

    private void post(Map<String, String> params) {
        new PostRequest(ApiUrls.logUrl, RuntimeEnvironment.getApplication()).post(params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                System.out.println("onSuccess " + response);
                answers.add(response);
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println("onFailure " + code + " " + message);
                answers.add(message);
            }
        }, true, "example-" + answers.size());
    }

    @Test
    public void run() throws Exception {
        ApiUrls.logUrl = PlatformServer.start() + "/log/fdr/v3";
        System.out.println("ApiUrls.logUrl = " + ApiUrls.logUrl);

        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "example");
        params.put("code", "1000");
        params.put("status", "1");
        post(params);
        await(1);
        params.remove("appId");
        post(params);
        await(2);

        AuthResultCallbacks callbacks = new AuthResultCallbacks();
        long now = SystemClock.uptimeMillis();
        callbacks.authSuccessed(1, 1000, "ok", "example", 0, "CMCC", System.currentTimeMillis(), now, now);
        System.out.println("authSuccessed -> authStatus " + AuthConstants.authStatus.get());
        callbacks.authFailed(2, 1023, "timeout", "example", 0, "CUCC", System.currentTimeMillis(), now, now);
        System.out.println("authFailed -> authStatus " + AuthConstants.authStatus.get());
        Sandbox.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return ShanYanRoutes.reports.size() >= 3;
            }
        }, 10000);
        System.out.println("server reports: " + ShanYanRoutes.reports);

        System.out.println("RomUtils.getRomVersion() = " + RomUtils.getRomVersion());
        System.out.println("RomUtils.isRom(\"MIUI\") = " + RomUtils.isRom("MIUI"));

        PlatformServer.stop();
        params.put("appId", "example");
        post(params);
        await(3);
    }

    public static void main(String[] args) {
        Sandbox.run(ShanYanExample.class);
    }
}

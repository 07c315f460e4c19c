package host;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The ShanYan log server's route in the platform server stand-in: it keeps each auth report it receives. */
public final class ShanYanRoutes {

    /** Every report received, in order. */
    public static final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    private ShanYanRoutes() {
    }

    static void register() {
        PlatformServer.route("/log/fdr/v3", new PlatformServer.Route() {
            @Override
            public String answer(PlatformServer.Request request) throws Exception {
                JSONObject answer = new JSONObject();
                for (String key : new String[]{"appId", "code", "status"}) {
                    if (request.get(key).isEmpty()) {
                        return answer.put("code", 1001).put("message", key + " is missing").toString();
                    }
                }
                synchronized (reports) {
                    reports.add(request.params);
                    answer.put("code", 0).put("message", "report " + reports.size() + " saved");
                }
                return answer.toString();
            }
        });
    }
}

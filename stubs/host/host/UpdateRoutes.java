package host;

import org.json.JSONObject;

/**
 * The update (devops) server's route in the platform server stand-in, asked by the launcher (BaseUpdateActivity):
 * from the package and version sent it answers whether this version may start the game, and where its resources are.
 */
public final class UpdateRoutes {

    /** The package the server publishes. */
    public static final String PACKAGE = "com.mox.ymaz";
    /** Lowest versionCode that may still start; older versions are told to update. */
    public static int minVersion = 1;
    /** Whether a patched il2cpp library is published: the launcher then has the game load it. */
    public static boolean il2cppPatch;

    private UpdateRoutes() {
    }

    static void register() {
        PlatformServer.route("/getLauncher.php", new PlatformServer.Route() {
            @Override
            public String answer(PlatformServer.Request request) throws Exception {
                JSONObject answer = new JSONObject().put("code", 1);
                String packageName = request.get("package");
                if (!PACKAGE.equals(packageName)) {
                    return answer.put("msg", "unknown package " + packageName).toString();
                }
                int version;
                try {
                    version = Integer.parseInt(request.get("version"));
                } catch (NumberFormatException e) {
                    return answer.put("msg", "bad version " + request.get("version")).toString();
                }
                JSONObject data = new JSONObject().put("start", version >= minVersion);
                if (version < minVersion) {
                    data.put("msg", "当前版本过低，请下载新版本（" + minVersion + "）");
                } else {
                    data.put("cdn", PlatformServer.base() + "/cdn/" + packageName + "/" + version + "/").put("il2cpp", il2cppPatch);
                }
                return answer.put("code", 0).put("msg", "").put("data", data).toString();
            }
        });
    }
}

package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the JuHe aggregation server (every path below /api/sdk/, /api/oauth/ and /api/data/): packages, JuHe
 * users (one per package and channel user), access tokens, play time and heartbeats live in memory. Each request's
 * sign is checked the way its caller builds it: md5 of the named parameters, sorted, as "k=v" joined by "&", followed
 * by the package's secret. A channel user is known only by a live HYGame token (HYGameRoutes.tokens).
 */
public final class JuHeRoutes {

    /** The sub game "innerlogin" switches to: package id, app id, secret. */
    public static final String[] SUB_GAME = {"20482", "1025", "3a9d5c7e1b2f4a6c8e0d2b4f6a8c0e1d"};
    /** The back office's settings; tests and `server <key> <value>` change them (real_name is HYGameRoutes'). */
    public static final Map<String, String> config = new ConcurrentHashMap<String, String>();
    /** The platform's real-name records: HYGame account name -> ID card number (its birth date gives the age). */
    public static final Map<String, String> identities = new ConcurrentHashMap<String, String>();
    /** JuHe users by id. */
    public static final Map<String, User> users = new ConcurrentHashMap<String, User>();

    private static final Map<String, User> tokens = new ConcurrentHashMap<String, User>();
    /** The parameters each path signs (sorted when signed; "type" only when sent). */
    private static final Map<String, String> SIGNED = new HashMap<String, String>();
    private static final String DEVICE = " device_name idfa idfv imei mac package_id platform uuid version";

    /** A JuHe user: a channel user in one package. */
    public static final class User {
        public final String id;
        final String packageId;
        final String channelUid;
        final String name;
        final long regTime = System.currentTimeMillis() / 1000;
        /** Play time reported today (minutes) and heartbeats received. */
        public volatile int minutes;
        public volatile int heartbeats;
        volatile String day = today();

        User(String packageId, String channelUid, String name) {
            this.id = String.valueOf(500000 + users.size());
            this.packageId = packageId;
            this.channelUid = channelUid;
            this.name = name;
        }
    }

    static {
        defaults();
        String[] signed = {"sdk/init", "package_id", "sdk/active_config", "package_id", "oauth/access_token", DEVICE,
                "oauth/user_info", "access_token" + DEVICE, "oauth/shiming", "package_id user_id", "oauth/allow_login", "user_id" + DEVICE,
                "data/online_time", "package_id type user_id", "data/heart", "package_id user_id", "oauth/logout", "juhe_userid" + DEVICE,
                "oauth/inside_login", "access_token channel_userid channel_username juhe_userid target_package_id" + DEVICE};
        for (int i = 0; i < signed.length; i += 2) {
            SIGNED.put(signed[i], signed[i + 1]);
        }
    }

    private JuHeRoutes() {
    }

    /** Puts the settings back to their defaults and forgets users, tokens and real names. */
    public static void defaults() {
        config.put("login_notice", "");
        config.put("minor_minutes", "60");
        config.put("default_checked_status", "1");
        config.put("age", "16");
        config.put("activities", "[]");
        identities.clear();
        users.clear();
        tokens.clear();
    }

    static void register() {
        PlatformServer.Route route = new PlatformServer.Route() {
            @Override
            public String answer(PlatformServer.Request r) throws Exception {
                return JuHeRoutes.answer(r.path.substring("/api/".length()), r);
            }
        };
        PlatformServer.route("/api/sdk/", route);
        PlatformServer.route("/api/oauth/", route);
        PlatformServer.route("/api/data/", route);
        PlatformServer.route("/juhe/", new PlatformServer.Route() {
            @Override
            public String answer(PlatformServer.Request r) {
                String title = r.path.endsWith("privacy") ? "隐私政策" : "用户协议";
                return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            }
        });
    }

    private static String answer(String path, PlatformServer.Request r) throws Exception {
        if (!SIGNED.containsKey(path)) {
            return fail("404", "no route /api/" + path);
        }
        String refused = signed(r, SIGNED.get(path), r.get(path.equals("oauth/inside_login") ? "target_package_id" : "package_id"));
        if (refused != null) {
            return refused;
        }
        User user = users.get(r.get(r.params.containsKey("juhe_userid") ? "juhe_userid" : "user_id"));
        if (path.equals("sdk/init")) {
            JSONObject privacy = new JSONObject().put("default_checked_status", config.get("default_checked_status"))
                    .put("policy_url", PlatformServer.base() + "/juhe/privacy").put("agreement_url", PlatformServer.base() + "/juhe/agreement")
                    .put("file_access_message", "用于保存账号信息和游戏图片");
            return ok(new JSONObject().put("channel_id", "1").put("privacy_info", new JSONObject().put("data", privacy))
                    .put("age_approprivate_tips", new JSONObject().put("age", config.get("age") + "+").put("message", "本游戏适合" + config.get("age") + "周岁以上的用户")));
        } else if (path.equals("sdk/active_config")) {
            return ok(new JSONObject().put("package_id", r.get("package_id")).put("activities", new JSONArray(config.get("activities"))));
        } else if (path.equals("oauth/access_token")) {
            JSONObject channel = new JSONObject(r.get("channel_extends"));
            HYGameRoutes.Account account = HYGameRoutes.tokens.get(channel.optString("channel_token"));
            if (account == null || !account.userId.equals(channel.optString("channel_uid"))) {
                return fail("400004", "渠道账号验证失败");
            }
            User found = find(r.get("package_id"), account.userId);
            boolean insert = found == null;
            if (insert) {
                found = new User(r.get("package_id"), account.userId, account.name);
                users.put(found.id, found);
            }
            return ok(new JSONObject().put("user_id", found.id).put("cp_user_id", found.channelUid).put("reg_time", String.valueOf(found.regTime))
                    .put("is_insert", insert).put("access_token", token(found)));
        } else if (path.equals("oauth/user_info")) {
            user = tokens.get(r.get("access_token"));
            return user == null ? fail("400003", "access_token无效") : ok(new JSONObject().put("id", user.id).put("channel_id", "1")
                    .put("channel_name", "HYGame").put("channel_uid", user.channelUid).put("nickname", user.name).put("username", user.name));
        } else if (user == null) {
            return fail("400003", "用户不存在");
        } else if (path.equals("oauth/shiming")) {
            if (!"true".equals(HYGameRoutes.config.get("real_name"))) {
                return fail("400010", "未开启实名认证");
            }
            int age = age(user);
            JSONObject data = new JSONObject().put("binded", age >= 0);
            return ok(age < 0 ? data : data.put("ageFit", age >= 18)
                    .put("message1", "您是未成年用户，每日游戏时间不超过" + config.get("minor_minutes") + "分钟"));
        } else if (path.equals("oauth/allow_login")) {
            String notice = config.get("login_notice");
            return ok(new JSONObject().put("allow_login", notice.isEmpty()).put("message", notice));
        } else if (path.equals("data/online_time")) {
            synchronized (user) {
                if (!user.day.equals(today())) {
                    user.day = today();
                    user.minutes = 0;
                }
                if (!r.params.containsKey("type")) {
                    user.minutes += 5;
                }
            }
            int age = age(user);
            boolean canPlay = age < 0 || age >= 18 || user.minutes < Integer.parseInt(config.get("minor_minutes"));
            return ok(new JSONObject().put("can_play", canPlay).put("notice_title", "防沉迷提示")
                    .put("notice_message", "您今日的游戏时间已用完（" + config.get("minor_minutes") + "分钟），请合理安排游戏时间"));
        } else if (path.equals("data/heart")) {
            user.heartbeats++;
            return ok(null);
        } else if (path.equals("oauth/inside_login")) {
            User base = tokens.get(r.get("access_token"));
            if (base == null || !base.packageId.equals(r.get("package_id")) || !base.channelUid.equals(r.get("channel_userid"))
                    || !user.channelUid.equals(base.channelUid)) {
                return fail("400003", "登录已失效，请重新登录");
            }
            User sub = find(r.get("target_package_id"), user.channelUid);
            if (sub == null) {
                sub = new User(r.get("target_package_id"), user.channelUid, user.name);
                users.put(sub.id, sub);
            }
            return ok(new JSONObject().put("user_id", sub.id).put("access_token", token(sub)));
        }
        // oauth/logout: the user's tokens end
        tokens.values().removeAll(java.util.Collections.singleton(user));
        return new JSONObject().put("success", true).put("message", "退出成功").toString();
    }

    /** null when the request's sign is right for the package's secret, else the refusal. */
    private static String signed(PlatformServer.Request r, String keys, String packageId) throws Exception {
        String secret = packageId.equals(HYGameRoutes.setting("JuHe_Package_Id")) ? HYGameRoutes.setting("JuHe_AppSecret")
                : packageId.equals(SUB_GAME[0]) ? SUB_GAME[2] : null;
        if (secret == null) {
            return fail("400002", "未知的包 " + packageId);
        }
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeSet<String>(Arrays.asList(keys.trim().split(" ")))) {
            if (!key.equals("type") || r.params.containsKey(key)) {
                sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(r.get(key));
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + secret).getBytes("UTF-8"));
        return String.format("%032x", new java.math.BigInteger(1, md5)).equals(r.get("sign")) ? null : fail("400001", "签名错误");
    }

    private static User find(String packageId, String channelUid) {
        for (User u : users.values()) {
            if (u.packageId.equals(packageId) && u.channelUid.equals(channelUid)) {
                return u;
            }
        }
        return null;
    }

    private static String token(User user) {
        String token = "jh" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    /** The user's age from the ID card number of the real-name record, -1 without one. */
    private static int age(User user) {
        String id = identities.get(user.name);
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(id.substring(6, 10));
        int birthday = Integer.parseInt(id.substring(10, 14));
        return (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < birthday ? age - 1 : age;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("success", true).put("data", data == null ? new JSONObject() : data).toString();
    }

    private static String fail(String code, String message) throws Exception {
        return new JSONObject().put("success", false).put("code", code).put("message", message).toString();
    }
}

package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the HYGame server (every path below /sdk/) and for the two HYGame calls the JuHe server answers
 * (anti-addiction flag, float-ball position), and the pay page of an order (/pay/<order id>). Accounts (with their
 * real-name record), tokens, SMS and captcha codes, orders live in memory; each /sdk/
 * request must carry HYGame_AppId and the sign HYGameWebApi.getSign builds with HYGame_AppKey (juhe_config.xml).
 */
public final class HYGameRoutes {

    /** A 1x1 blank PNG: the logos, which the SDK only waits for. */
    public static final String BLANK_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    /** The float-ball icon: a blue 50x50 square, the size of its button. */
    public static final String FLOAT_PNG = "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyAQMAAAAk8RryAAAAA1BMVEUZdtKlNcitAAAADklEQVR42mNgGAWDCQAAAZAAAc7TXogAAAAASUVORK5CYII=";
    /** The captcha picture: an orange 100x40 square, the size of its view (the code is printed). */
    public static final String CAPTCHA_PNG = "iVBORw0KGgoAAAANSUhEUgAAAGQAAAAoAQMAAAAyts0AAAAAA1BMVEX/t026CwxlAAAAD0lEQVR42mNgGAWjgHgAAAIwAAFA81EHAAAAAElFTkSuQmCC";
    private static final String[] SDK_KEYS = {"devicelogin", "simulator_register", "show_terms", "show_real", "new_local_mobile_login",
            "is_captcha", "is_alert_terms", "activity_exchange_num", "is_show_bubbles", "fast_login_type", "first_login_type", "action"};

    /** The back office's settings (values as the SDK reads them); tests and `server <key> <value>` change them. */
    public static final Map<String, String> config = new ConcurrentHashMap<String, String>();
    /** The last SMS code sent to each phone; the captcha code of each uuid. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    public static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    /** Live sessions: access token -> account. Clearing it ends every session. */
    public static final Map<String, Account> tokens = new ConcurrentHashMap<String, Account>();
    /** Role data, pop-up and install reports received: the path and its parameters. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** WeChat openid -> account; the one-time codes (carrier, WeChat, box) already used; orders by order id. */
    private static final Map<String, Account> wxAccounts = new ConcurrentHashMap<String, Account>();
    private static final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    private static final Random random = new Random();

    /** An account on the server. */
    public static final class Account {
        public final String name;
        final String password;
        final String userId;
        final String createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        public volatile String phone = "";
        /** The real-name record (empty until verified). */
        public volatile String realName = "", idNumber = "";

        Account(String name, String password) {
            this.name = name;
            this.password = password;
            this.userId = String.valueOf(100000 + accounts.size());
        }
    }

    static {
        defaults();
    }

    private HYGameRoutes() {
    }

    /** Puts the back office's settings back to their defaults. */
    public static void defaults() {
        String[] values = {"devicelogin", "0", "simulator_register", "0", "show_terms", "1", "show_real", "1",
                "new_local_mobile_login", "false", "is_captcha", "false", "is_alert_terms", "false", "activity_exchange_num", "0",
                "is_show_bubbles", "false", "fast_login_type", "2", "first_login_type", "2", "new_login_type", "1,2,3", "action", "0",
                "anti_addiction", "true", "real_name", "true", "real_name_msg", "根据国家规定，游戏用户需要进行实名认证",
                "uc_position", "1", "uc_y", "0.3", "phone_popup", "true", "update_version", "0", "update_url", "", "update_force", "false"};
        config.clear();
        for (int i = 0; i < values.length; i += 2) {
            config.put(values[i], values[i + 1]);
        }
    }

    static void register() {
        PlatformServer.route("/Api/Data/anti_addiction/package_id/", new PlatformServer.Route() {
            @Override
            public String answer(PlatformServer.Request r) throws Exception {
                boolean known = r.path.endsWith("/" + setting("JuHe_Package_Id"));
                return new JSONObject().put("data", known && on("anti_addiction")).put("data2", known && on("real_name"))
                        .put("msg2", config.get("real_name_msg")).toString();
            }
        });
        PlatformServer.route("/api/security/uc_position", new PlatformServer.Route() {
            @Override
            public String answer(PlatformServer.Request r) throws Exception {
                if (!r.get("package_id").equals(setting("JuHe_Package_Id"))) {
                    return fail("unknown package");
                }
                return ok(new JSONObject().put("default_uc_position", config.get("uc_position")).put("default_uc_y", config.get("uc_y")));
            }
        });
        PlatformServer.route("/pay/", new PlatformServer.Route() {
            @Override
            public String answer(PlatformServer.Request r) throws Exception {
                String id = r.path.substring("/pay/".length());
                JSONObject order = orders.get(id);
                return order == null ? fail("订单不存在") : "<html><body><h3>" + order.getString("product_name") + "</h3><p>订单 " + id
                        + "，应付 ¥" + order.getString("product_price") + "</p></body></html>";
            }
        });
        PlatformServer.route("/sdk/", new PlatformServer.Route() {
            @Override
            public String answer(PlatformServer.Request r) throws Exception {
                if (r.path.startsWith("/sdk/pic/")) {
                    return "base64:" + (r.path.endsWith("/float_normal.png") ? FLOAT_PNG : BLANK_PNG);
                }
                if (!r.get("app_id").equals(setting("HYGame_AppId")) || !sign(r.params).equals(r.get("sign"))) {
                    return fail("签名错误");
                }
                return sdk(r.path.substring("/sdk/".length()), r);
            }
        });
    }

    private static String sdk(String path, PlatformServer.Request r) throws Exception {
        Account me = tokens.get(r.get("access_token"));
        if (path.equals("user/carrier_login") || path.equals("user/box_login") || r.get("login_type").equals("4")) {
            return codeLogin(path, r);
        }
        if (path.equals("init")) {
            JSONObject data = new JSONObject().put("new_login_type", new JSONArray("[" + config.get("new_login_type") + "]"));
            for (String key : SDK_KEYS) {
                data.put(key, config.get(key));
            }
            return ok(data);
        } else if (path.equals("update")) {
            boolean update = Integer.parseInt(r.get("version_code")) < Integer.parseInt(config.get("update_version"));
            return ok(new JSONObject().put("is_update", update).put("is_force", on("update_force"))
                    .put("url", config.get("update_url")).put("content", "新版本 " + config.get("update_version")));
        } else if (path.equals("captcha")) {
            String code = Integer.toString(1000 + random.nextInt(9000));
            captchas.put(r.get("uuid"), code);
            System.out.println("captcha " + r.get("uuid") + ": " + code);
            return ok(new JSONObject().put("image", "data:image/png;base64," + CAPTCHA_PNG));
        } else if (path.equals("sms/send")) {
            return sendSms(r);
        } else if (path.equals("email/send")) {
            if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail("邮箱格式错误");
            }
            System.out.println("email to " + r.get("email") + ": " + code(r.get("email")));
            return ok(null);
        } else if (path.equals("user/random")) {
            return ok(new JSONObject().put("username", freeName()).put("password", randomPassword()));
        } else if (path.equals("user/register")) {
            if (!r.get("username").matches("\\w{4,20}") || r.get("username").matches("1\\d{10}")) {
                return fail("账号为4-20位字母、数字或下划线，不能是手机号");
            }
            if (!r.get("password").matches("[0-9A-F]{32}")) {
                return fail("密码格式错误");
            }
            if (accounts.putIfAbsent(r.get("username"), new Account(r.get("username"), r.get("password"))) != null) {
                return fail("该账号已被注册");
            }
            return answer(true, "注册成功");
        } else if (path.equals("user/judge_phone")) {
            return r.get("phone").matches("1\\d{10}") ? ok(null) : fail("不是手机号");
        } else if (path.equals("user/login")) {
            Account a = r.get("login_type").equals("2") ? byPhone(r.get("phone")) : accounts.get(r.get("username"));
            if (a == null) {
                return fail("账号不存在");
            }
            return a.password.equals(r.get("password")) ? session(a) : fail("密码错误");
        } else if (path.equals("user/bind_info")) {
            Account a = find(r.get("username"));
            return a == null ? fail("账号不存在") : ok(new JSONObject().put("phone", a.phone));
        } else if (path.equals("user/phone_login")) {
            return phoneLogin(r.get("phone"), r.get("verify_code"));
        } else if (path.equals("user/device_code") || path.equals("user/device_verify")) {
            return deviceVerification(path.endsWith("code"), find(r.get("username")), r.get("code"));
        } else if (path.startsWith("data/")) {
            reports.add(path + " " + r.params);
            return ok(null);
        } else if (me == null) {
            return fail("登录已失效，请重新登录");
        } else if (path.startsWith("role/")) {
            if (!r.get("user_id").equals(me.userId)) {
                return fail("用户不匹配");
            }
            reports.add(path + " " + r.params);
            return ok(null);
        } else if (path.equals("user/me")) {
            return ok(new JSONObject().put("user_id", me.userId).put("username", me.name)
                    .put("is_show_phone_popup", me.phone.isEmpty() && on("phone_popup")));
        } else if (path.equals("user/refresh_token")) {
            tokens.remove(r.get("access_token"));
            return session(me);
        } else if (path.equals("user/logout")) {
            tokens.remove(r.get("access_token"));
            return ok(null);
        } else if (path.equals("personal/config")) {
            return ok(new JSONObject().put("is_red", me.phone.isEmpty()));
        } else if (path.equals("user/bind_phone")) {
            String phone = r.get("phone");
            if (!r.get("code").equals(smsCodes.get(phone))) {
                return fail("验证码错误");
            }
            smsCodes.remove(phone);
            return bind(me, phone);
        } else if (path.equals("user/real_name")) {
            return realName(me, r.get("real_name"), r.get("id_number").toUpperCase());
        } else if (path.startsWith("page/")) {
            return "<html><body><h3>" + (path.equals("page/bbs") ? "游戏论坛" : "用户中心") + "</h3><p>" + me.name + " (" + me.userId
                    + ")</p><p>手机: " + me.phone + "</p><p>实名: " + (me.idNumber.isEmpty() ? "未认证" : me.realName) + "</p></body></html>";
        } else if (path.equals("user/carrier_bind")) {
            String phone = carrierPhone(r.get("code"));
            return phone == null ? fail("本机号码认证失败") : bind(me, phone);
        } else if (path.startsWith("pay/")) {
            return pay(path, r, me);
        }
        return fail("no route /sdk/" + path);
    }

    private static String sendSms(PlatformServer.Request r) throws Exception {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号格式错误");
        }
        if (on("is_captcha") && !r.get("captcha").equalsIgnoreCase(captchas.remove(r.get("uuid")) + "")) {
            return new JSONObject().put("success", false).put("code", 401).put("msg", "请输入图形验证码").toString();
        }
        Account owner = byPhone(phone);
        if (r.get("type").equals("0") && owner != null) {
            return fail("该手机号已绑定其他账号");
        }
        if (r.get("type").equals("3") && owner == null) {
            return fail("该手机号未绑定账号");
        }
        System.out.println("SMS to " + phone + ": " + code(phone));
        return ok(null);
    }

    /** Logs in the phone's account with its SMS code, or registers a new account for a new phone. */
    private static String phoneLogin(String phone, String code) throws Exception {
        if (phone.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return fail("验证码错误");
        }
        smsCodes.remove(phone);
        return signIn(byPhone(phone), phone, null);
    }

    /** Sends a code to the account's phone, or checks the code sent (a device's first login). */
    private static String deviceVerification(boolean send, Account a, String code) throws Exception {
        if (a == null || a.phone.isEmpty()) {
            return fail("账号未绑定手机");
        }
        if (send) {
            System.out.println("SMS to " + a.phone + ": " + code(a.phone));
            return ok(null);
        }
        if (!code.equals(smsCodes.get(a.phone))) {
            return fail("验证码错误");
        }
        smsCodes.remove(a.phone);
        return answer(true, "验证成功");
    }

    /** Keeps the real name on the account when the ID number is valid (GB 11643 check digit). */
    private static String realName(Account me, String name, String id) throws Exception {
        if (!name.matches("[\\p{IsHan}·]{2,20}")) {
            return fail("请输入正确的姓名");
        }
        int sum = 0;
        for (int i = 0; i < 17 && i < id.length(); i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if (!id.matches("\\d{17}[\\dX]") || id.charAt(17) != "10X98765432".charAt(sum % 11)) {
            return fail("身份证号码错误");
        }
        me.realName = name;
        me.idNumber = id;
        return answer(true, "实名认证成功");
    }

    private static String code(String to) {
        String code = Integer.toString(100000 + random.nextInt(900000));
        smsCodes.put(to, code);
        return code;
    }

    private static String bind(Account account, String phone) throws Exception {
        if (byPhone(phone) != null) {
            return fail("该手机号已绑定其他账号");
        }
        account.phone = phone;
        return answer(true, "绑定成功");
    }

    /** The phone behind a ShanYan token: "CL" + Base64 of "number:time". */
    static String carrierPhone(String token) {
        String phone = subject(token, "CL");
        return phone != null && phone.matches("1\\d{10}") ? phone : null;
    }

    /** Who a code stands for: prefix + Base64 of "who:time" (ShanYan "CL" a phone, WeChat "WX" an openid, box "BX" an account). */
    static String subject(String code, String prefix) {
        try {
            return code.startsWith(prefix) ? new String(Base64.getDecoder().decode(code.substring(2)), "UTF-8").split(":")[0] : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A one-time code as the carrier, WeChat or the box app hands it out: prefix + Base64 of "who:time". */
    public static String oneTimeCode(String prefix, String who) throws Exception {
        return prefix + Base64.getEncoder().encodeToString((who + ":" + System.nanoTime()).getBytes("UTF-8"));
    }

    /** The box app's one-time login code for this account; an account the server does not know is made for it. */
    public static String boxLoginCode(String name) throws Exception {
        if (!accounts.containsKey(name)) {
            accounts.put(name, new Account(name, md5(randomPassword())));
        }
        return oneTimeCode("BX", name);
    }

    /** The account with this name, else the one bound to this phone. */
    private static Account find(String nameOrPhone) {
        Account a = accounts.get(nameOrPhone);
        return a != null ? a : byPhone(nameOrPhone);
    }

    /** Login with a one-time code: the carrier's (a phone), WeChat's (login_type 4, an openid) or the box app's (an account). */
    private static String codeLogin(String path, PlatformServer.Request r) throws Exception {
        boolean wx = path.equals("user/login");
        String code = wx ? r.get("wx_code") : r.get("code");
        if (!usedCodes.add(code)) {
            return fail("授权码已使用");
        }
        if (path.equals("user/box_login")) {
            Account a = accounts.get(subject(code, "BX") + "");
            return a == null ? fail("盒子登录码无效") : session(a);
        }
        String who = wx ? subject(code, "WX") : carrierPhone(code);
        if (who == null || wx && r.get("wx_appid").isEmpty()) {
            return fail(wx ? "微信授权失败" : "本机号码认证失败");
        }
        return wx ? signIn(wxAccounts.get(who), "", who) : signIn(byPhone(who), who, null);
    }

    /** The account's session; without one, a new account (random name and password) for the phone or WeChat openid. */
    private static String signIn(Account a, String phone, String openid) throws Exception {
        if (a != null) {
            return session(a);
        }
        String password = randomPassword();
        a = new Account(freeName(), md5(password));
        a.phone = phone;
        accounts.put(a.name, a);
        if (openid != null) {
            wxAccounts.put(openid, a);
        }
        JSONObject answer = new JSONObject(session(a));
        answer.getJSONObject("data").put("is_new", true).put("password", password);
        return answer.toString();
    }

    private static String freeName() {
        String name;
        do {
            name = "hy" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(name));
        return name;
    }

    private static String randomPassword() {
        StringBuilder password = new StringBuilder();
        while (password.length() < 8) {
            password.append(Character.forDigit(random.nextInt(36), 36));
        }
        return password.toString();
    }

    /** Orders stay unpaid (code 202) until a test calls markPaid; then check_order answers code 201. */
    private static String pay(String path, PlatformServer.Request r, Account me) throws Exception {
        if (path.equals("pay/create_order")) {
            if (!r.get("user_id").equals(me.userId)) {
                return fail("用户不匹配");
            }
            if (!r.get("product_price").matches("\\d+(\\.\\d{1,2})?")) {
                return fail("价格错误");
            }
            String id = String.format("HY%d%04d", System.currentTimeMillis(), orders.size());
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            orders.put(id, new JSONObject().put("user_id", me.userId).put("product_name", r.get("product_name"))
                    .put("product_price", r.get("product_price")).put("paid", false));
            return ok(new JSONObject().put("order_id", id).put("create_date", date));
        }
        JSONObject order = orders.get(r.get("order_id"));
        if (order == null || !order.getString("user_id").equals(me.userId)) {
            return fail("订单不存在");
        } else if (path.equals("pay/pay_url")) {
            return ok(new JSONObject().put("pay_url", setting("HYGame_Server_Url") + "pay/" + r.get("order_id")));
        } else if (order.getBoolean("paid")) {
            return new JSONObject().put("success", true).put("code", 201).put("msg", "支付成功").toString();
        }
        return new JSONObject().put("success", false).put("code", 202).put("msg", "订单未支付").toString();
    }

    /** Marks an order paid, as the payment channel's notice would. Only tests call this. */
    public static void markPaid(String orderId) throws Exception {
        orders.get(orderId).put("paid", true);
    }

    private static Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (!phone.isEmpty() && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private static String session(Account a) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return ok(new JSONObject().put("user_id", a.userId).put("access_token", token).put("username", a.name).put("password", "")
                .put("createDate", a.createDate).put("isbindphone", a.phone.isEmpty() ? "0" : "1").put("isidentity", a.idNumber.isEmpty() ? "0" : "1").put("is_new", false));
    }

    private static boolean on(String key) {
        return "true".equals(config.get(key));
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("success", true).put("msg", "success").put("data", data == null ? new JSONObject() : data).toString();
    }

    private static String fail(String msg) throws Exception {
        return answer(false, msg);
    }

    private static String answer(boolean success, String msg) throws Exception {
        return new JSONObject().put("success", success).put("msg", msg).toString();
    }

    /** Sorted parameters but sign as k=v&, then key=HYGame_AppKey; upper-case MD5. */
    static String sign(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb + "key=" + setting("HYGame_AppKey"));
    }

    /** Upper-case MD5, as HYGameMD5 makes it. */
    static String md5(String text) throws Exception {
        return String.format("%032X", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    /** A value of src/main/assets/juhe_config.xml. */
    static String setting(String key) throws Exception {
        String config = new String(Files.readAllBytes(new File("src/main/assets/juhe_config.xml").toPath()), "UTF-8");
        Matcher m = Pattern.compile("<" + key + ">(.*?)</" + key + ">").matcher(config);
        return m.find() ? m.group(1).trim() : "";
    }
}

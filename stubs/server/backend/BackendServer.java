/*
 * A STAND-IN for the app maker's backend server, which can't be had. It is not the real service:
 * a small HTTP server on the JDK alone (com.sun.net.httpserver) that keeps its users, SMS codes,
 * devices, tomatoes, categories, coupons, recharge and snow records in memory and does the work of
 * each call the app makes. SMS sending is a stand-in too: the code is printed, not sent. Billing
 * answers unpaid: its Alipay order strings and WeChat prepays never become paid. QQ and WeChat
 * log-ins trust the id they bring.
 *
 * Protocol: POST /todoList/<method> with form parameters (requests after log-in carry "token");
 * the answer is always HTTP 200 with {"code":200,"msg":"...","data":...}, another code on failure.
 *
 * By hand: javac -d target/server stubs/server/backend/*.java
 *          java -cp target/server backend.BackendServer 8089
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves each request through one handler that merges the query and body form fields (a body value
 * wins on a shared key), then runs the method dispatch while holding this object's lock, so
 * requests and the public setup methods, which lock the same object, never touch the shared maps
 * and counters at the same time. Methods that open a session are answered before any token check;
 * every other method, unknown ones included, first resolves the token through the session map and
 * fails with 401 when it is not found. Logging in from a device drops that device's old token
 * before issuing a new one, so a user holds at most one live token per device id, and removing a
 * device also ends its session. Parameter helpers turn missing, blank or malformed input into code
 * 201, and an unexpected runtime exception becomes code 500, while the HTTP status stays 200 in
 * every case.
 */
public class BackendServer {

    private static final long DAY = 24L * 3600 * 1000;
    /** The VIP plans the app offers (vipPayType), with the upgrade offers 15, 16 and 17. */
    private static final List<Integer> PLANS = Arrays.asList(1, 3, 6, 7, 15, 16, 17);
    /** The WeChat app id the app registers (res/values/config.xml wechat_app_id). */
    private static final String WECHAT_APP_ID = "wx_jmschedule";
    private static final long SMS_VALID = 5 * 60 * 1000;

    /** An answer with a code other than 200. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class User {
        int userId;
        String account, passwordHash, userName, head = "", wechatId, qqOpenId, blackReason;
        int sex, snow, usedSnow, updateType;
        long createTime, phoneNumber, vipDeadTime, updateDeadTime;
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> tomatoes = new LinkedHashMap<>();
        final List<Map<String, Object>> categories = new ArrayList<>();
        final List<Map<String, Object>> recharges = new ArrayList<>();
        final List<Map<String, Object>> snowNotes = new ArrayList<>();
    }

    static class Device {
        String deviceId, deviceName, token;
        long loginTime;
    }

    /** Whose a token is: the user on one device. */
    static class Session {
        final User user;
        final String deviceId;

        Session(User user, String deviceId) {
            this.user = user;
            this.deviceId = deviceId;
        }
    }

    private final HttpServer server;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** "login:phone" or "bind:phone" to {code, expiry}. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Integer> coupons = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001, nextCategoryId = 1, nextOrder = 1;
    /** The maker's app config (getAppConfig): the latest release, none newer than any build at
     *  first (versionCode 0), and the feature flags. */
    private final Map<String, Object> appConfig = new LinkedHashMap<>(Map.of("versionCode", 0,
            "mediaOpen", true, "activity_101_open", false, "activity_gift_open", false));

    /** Binds 127.0.0.1:port (0: a free port); start() then serves. */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/todoList/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A coupon code worth days of VIP, good for one exchange. */
    public synchronized void addCoupon(String code, int days) {
        coupons.put(code, days);
    }

    /** The last SMS code "sent" to the phone (it is also printed). */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The maker's campaign data: an upgrade offer (15, 16 or 17) for a member until deadTime. */
    public synchronized void setUpgradeOffer(int userId, int updateType, long updateDeadTime) {
        for (User u : users) {
            if (u.userId == userId) {
                u.updateType = updateType;
                u.updateDeadTime = updateDeadTime;
            }
        }
    }

    /** The maker's moderation: the user is blacklisted for the reason (null lifts it). */
    public synchronized void setBlacklist(int userId, String reason) {
        for (User u : users) {
            if (u.userId == userId) u.blackReason = reason;
        }
    }

    /** Sets one entry of the app config: versionCode, versionName, versionText, downloadUrl, or a flag. */
    public synchronized void setAppConfig(String key, Object value) {
        appConfig.put(key, value);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        backend.start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            params.putAll(form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String method = exchange.getRequestURI().getPath().substring("/todoList/".length());
            Object data;
            synchronized (this) {
                data = call(method, params);
            }
            answer.put("code", 200);
            answer.put("msg", "ok");
            answer.put("data", data);
        } catch (Fail f) {
            answer.put("code", f.code);
            answer.put("msg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.put("code", 500);
            answer.put("msg", "服务器错误");
        }
        byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object call(String method, Map<String, String> p) throws Fail {
        long now = System.currentTimeMillis();
        switch (method) {
            case "getAppConfig":
                return new LinkedHashMap<>(appConfig);
            case "getSmsCodeByLogin":
                sendSms("login", phone(p));
                return null;
            case "loginByAccount": {
                User u = find("account", need(p, "account"));
                if (u == null) throw new Fail(204, "账号未注册");
                if (!u.passwordHash.equals(hash(need(p, "password")))) throw new Fail(203, "密码错误");
                return login(u, p);
            }
            case "signUpAccount": {
                String account = need(p, "account");
                if (find("account", account) != null) throw new Fail(202, "账号已被注册");
                User u = newUser();
                u.account = account;
                u.passwordHash = hash(need(p, "password"));
                u.userName = account;
                return login(u, p);
            }
            case "loginByPhoneNumber": {
                long phone = phone(p);
                checkSms("login", phone, need(p, "smsCode"));
                smsCodes.remove("login:" + phone);
                User u = find("phone", phone);
                if (u == null) {
                    u = newUser();
                    u.phoneNumber = phone;
                }
                return login(u, p);
            }
            case "loginByWechat": {
                String id = need(p, "code");
                User u = find("wechat", id);
                if (u == null) {
                    u = newUser();
                    u.wechatId = id;
                }
                return login(u, p);
            }
            case "loginByQq": {
                String id = need(p, "openId");
                User u = find("qq", id);
                if (u == null) {
                    u = newUser();
                    u.qqOpenId = id;
                    if (p.get("nickname") != null && !p.get("nickname").isEmpty()) u.userName = p.get("nickname");
                    if (p.get("figureUrl") != null) u.head = p.get("figureUrl");
                }
                return login(u, p);
            }
            default:
                break;
        }

        Session session = sessions.get(p.get("token"));
        if (session == null) throw new Fail(401, "登录已失效，请重新登录");
        User u = session.user;
        switch (method) {
            case "getDetailUser":
                return userJson(u, null);
            case "getSmsCodeByBind":
                sendSms("bind", phone(p));
                return null;
            case "bindPhoneNumber":
            case "bindPhoneNumberForce": {
                long phone = phone(p);
                checkSms("bind", phone, need(p, "code"));
                User holder = find("phone", phone);
                if (holder != null && holder != u) {
                    // The code stays valid, so the forced bind can follow with the same one.
                    if (method.equals("bindPhoneNumber")) throw new Fail(114, "该手机号已绑定其他账号");
                    holder.phoneNumber = 0;
                }
                smsCodes.remove("bind:" + phone);
                u.phoneNumber = phone;
                return phone;
            }
            case "configAccount": {
                String account = need(p, "account");
                User holder = find("account", account);
                if (holder != null && holder != u) throw new Fail(202, "账号已被使用");
                u.account = account;
                u.passwordHash = hash(need(p, "password"));
                return null;
            }
            case "exchangeCoupons": {
                Integer days = coupons.remove(need(p, "code"));
                if (days == null) throw new Fail(206, "兑换码无效或已使用");
                u.vipDeadTime = Math.max(u.vipDeadTime, now) + days * DAY;
                u.recharges.add(0, record("C" + nextOrder++, 0, "coupon", now, true));
                return null;
            }
            case "alipay":
            case "wxPrePay": {
                int plan = number(p, "vipPayType");
                if (!PLANS.contains(plan)) throw new Fail(201, "没有这个套餐");
                String orderId = "V" + now + "_" + nextOrder++;
                boolean ali = method.equals("alipay");
                Map<String, Object> order = record(orderId, plan, ali ? "alipay" : "wechat", now, false);
                order.put("rechargeFrom", number(p, "rechargeFrom"));
                order.put("contactId", p.get("contactId"));
                u.recharges.add(0, order);
                if (ali) {
                    String info = "out_trade_no=" + orderId + "&subject=VIP" + plan + "&timestamp=" + now;
                    return info + "&sign=" + hash(info);
                }
                Map<String, Object> pay = new LinkedHashMap<>();
                pay.put("appId", WECHAT_APP_ID);
                pay.put("mch_id", "standin");
                pay.put("prepayid", orderId);
                pay.put("packageValue", "Sign=WXPay");
                pay.put("nonce_str", token().substring(0, 16));
                pay.put("timestamp", String.valueOf(now / 1000));
                pay.put("sign", hash(pay.toString()));
                return pay;
            }
            case "getRechargeHistory":
                return new ArrayList<>(u.recharges);
            case "getVipUpdateStatus": {
                Map<String, Object> update = new LinkedHashMap<>();
                update.put("canUpdate", u.vipDeadTime > now && u.updateType != 0 && u.updateDeadTime > now);
                update.put("updateType", u.updateType);
                update.put("updateDeadTime", u.updateDeadTime);
                return update;
            }
            case "getBadge":
                return new LinkedHashMap<>();
            case "getDeviceList": {
                List<Object> list = new ArrayList<>();
                for (Device d : u.devices.values()) {
                    Map<String, Object> device = new LinkedHashMap<>();
                    device.put("deviceId", d.deviceId);
                    device.put("deviceName", d.deviceName);
                    device.put("loginTime", d.loginTime);
                    device.put("current", d.deviceId.equals(session.deviceId));
                    list.add(device);
                }
                return list;
            }
            case "logoutDevice": {
                Device d = u.devices.remove(need(p, "deviceId"));
                if (d == null) throw new Fail(207, "没有这个设备");
                sessions.remove(d.token);
                return null;
            }
            case "getSnowNotesList":
                return new ArrayList<>(u.snowNotes);
            case "syncTomato":
                return syncTomato(u, need(p, "tomatoList"), now);
            case "getTodayTomato": {
                LocalDate today = LocalDate.now();
                int num = 0;
                for (Map<String, Object> t : focusTomatoes(u)) {
                    long end = (Long) t.get("endTime");
                    if (Instant.ofEpochMilli(end).atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) num++;
                }
                Map<String, Object> todayTomato = new LinkedHashMap<>();
                todayTomato.put("tomatoNum", num);
                return todayTomato;
            }
            case "getTomatoRecord": {
                List<Map<String, Object>> list = focusTomatoes(u);
                list.sort((a, b) -> Long.compare((Long) b.get("endTime"), (Long) a.get("endTime")));
                return list;
            }
            case "getCategoryList":
                return new ArrayList<>(u.categories);
            case "addCategory": {
                Map<String, Object> category = new LinkedHashMap<>();
                category.put("categoryId", nextCategoryId++);
                category.put("categoryName", need(p, "categoryName").trim());
                u.categories.add(category);
                return category;
            }
            default:
                throw new Fail(404, "没有这个接口: " + method);
        }
    }

    /** Keeps each new tomato once; a focus tomato earns one snow. */
    private List<Object> syncTomato(User u, String tomatoList, long now) throws Fail {
        Object parsed;
        try {
            parsed = Json.read(tomatoList);
        } catch (IllegalArgumentException e) {
            throw new Fail(201, "番茄数据格式错误");
        }
        if (!(parsed instanceof List)) throw new Fail(201, "番茄数据格式错误");
        List<Object> results = new ArrayList<>();
        for (Object item : (List<?>) parsed) {
            Map<?, ?> t = item instanceof Map ? (Map<?, ?>) item : Collections.emptyMap();
            Object id = t.get("tomatoId");
            boolean ok = id instanceof String && !((String) id).isEmpty() && t.get("endTime") instanceof Long;
            if (ok && !u.tomatoes.containsKey(id)) {
                Map<String, Object> tomato = new LinkedHashMap<>();
                tomato.put("tomatoId", id);
                tomato.put("startTime", t.get("startTime") instanceof Long ? t.get("startTime") : 0L);
                tomato.put("endTime", t.get("endTime"));
                tomato.put("focusDuration", t.get("focusDuration") instanceof Long ? t.get("focusDuration") : 0L);
                tomato.put("taskContent", t.get("taskContent"));
                tomato.put("focus", Boolean.TRUE.equals(t.get("focus")));
                u.tomatoes.put((String) id, tomato);
                if (Boolean.TRUE.equals(t.get("focus"))) {
                    u.snow++;
                    Map<String, Object> note = new LinkedHashMap<>();
                    note.put("content", "完成番茄");
                    note.put("snowNum", 1);
                    note.put("createTime", now);
                    u.snowNotes.add(0, note);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("tomatoId", id instanceof String ? id : null);
            result.put("succeed", ok);
            results.add(result);
        }
        return results;
    }

    private List<Map<String, Object>> focusTomatoes(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : u.tomatoes.values()) {
            if (Boolean.TRUE.equals(t.get("focus"))) list.add(t);
        }
        return list;
    }

    private Map<String, Object> login(User u, Map<String, String> p) {
        String deviceId = p.get("deviceId") == null || p.get("deviceId").isEmpty() ? "unknown" : p.get("deviceId");
        Device d = u.devices.remove(deviceId);
        if (d == null) {
            d = new Device();
            d.deviceId = deviceId;
        } else {
            sessions.remove(d.token);
        }
        d.deviceName = p.getOrDefault("deviceName", "");
        d.loginTime = System.currentTimeMillis();
        d.token = token();
        u.devices.put(deviceId, d);
        sessions.put(d.token, new Session(u, deviceId));
        return userJson(u, d.token);
    }

    private Map<String, Object> userJson(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("userName", u.userName);
        m.put("userAccount", u.account);
        m.put("head", u.head);
        m.put("sex", u.sex);
        m.put("token", token);
        m.put("createTime", u.createTime);
        m.put("phoneNumber", u.phoneNumber);
        m.put("doublemint", u.vipDeadTime > System.currentTimeMillis());
        m.put("vipDeadTime", u.vipDeadTime);
        m.put("taskCompleted", 0);
        m.put("tomatoGain", focusTomatoes(u).size());
        m.put("snow", u.snow);
        m.put("usedSnow", u.usedSnow);
        m.put("loginDeviceNum", u.devices.size());
        m.put("blacklist", u.blackReason != null);
        m.put("blackReason", u.blackReason);
        return m;
    }

    private User newUser() {
        User u = new User();
        u.userId = nextUserId++;
        u.userName = "用户" + u.userId;
        u.createTime = System.currentTimeMillis();
        users.add(u);
        return u;
    }

    private User find(String by, Object key) {
        for (User u : users) {
            Object value = by.equals("account") ? u.account : by.equals("phone") ? (Object) u.phoneNumber
                    : by.equals("wechat") ? u.wechatId : u.qqOpenId;
            if (key.equals(value)) return u;
        }
        return null;
    }

    private void sendSms(String purpose, long phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(purpose + ":" + phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_VALID)});
        lastSms.put(String.valueOf(phone), code);
        System.out.println("SMS to " + phone + ": code " + code);
    }

    private void checkSms(String purpose, long phone, String code) throws Fail {
        String[] sent = smsCodes.get(purpose + ":" + phone);
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            throw new Fail(205, "验证码错误或已过期");
        }
    }

    private static Map<String, Object> record(String orderId, int payType, String payWay, long time, boolean paid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderId", orderId);
        m.put("payType", payType);
        m.put("payWay", payWay);
        m.put("createTime", time);
        m.put("paid", paid);
        return m;
    }

    private static String need(Map<String, String> p, String key) throws Fail {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) throw new Fail(201, "缺少参数: " + key);
        return value;
    }

    private static int number(Map<String, String> p, String key) throws Fail {
        try {
            return Integer.parseInt(need(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(201, "参数错误: " + key);
        }
    }

    private static long phone(Map<String, String> p) throws Fail {
        String phone = need(p, "phone").trim();
        if (!phone.matches("\\d{11}")) throw new Fail(201, "手机号格式错误");
        return Long.parseLong(phone);
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}

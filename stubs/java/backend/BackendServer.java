/*
 * Stand-in for the app's own backend, which can't be had: a small in-memory HTTP server on loopback
 * serving every path the app calls (accounts by SMS code, friends, requests, invitations, positions,
 * contacts, timings, orders, meta config, views and the domain list read from backend/config.json). Billing stays
 * unpaid unless a test calls markPaid.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private JsonObject config;
    private final Map<String, User> byPhone = new HashMap<>(), byToken = new HashMap<>(), byRefid = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), oneClick = new HashMap<>(), invites = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, List<JsonObject>> posted = new HashMap<>();

    static final class User {
        String refid, phone;
        long vipExpiredAt;
        final List<Pos> positions = new ArrayList<>();
        final Map<String, String> friends = new LinkedHashMap<>(); // friend refid -> the name I gave
        final List<Req> requests = new ArrayList<>();
        final List<Contact> contacts = new ArrayList<>();
        final Set<String> services = new LinkedHashSet<>();
        JsonObject timing;
    }

    static final class Pos { String geo; long timestamp; Pos(String g, long t) { geo = g; timestamp = t; } }

    static final class Req { String refid, phone, relationship; int status; transient boolean read; }

    static final class Contact { String refid, phone; Contact(String r, String p) { refid = r; phone = p; } }

    static final class Order { User user; String key; int days; }

    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        resetConfig();
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() { return base; }

    /** Reads backend/config.json again, dropping what configure changed. */
    public synchronized void resetConfig() {
        try {
            config = new JsonParser().parse(read(BackendServer.class.getResourceAsStream("/backend/config.json")).replace("{base}", base)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Changes the served config (meta entries, views) as the operator of the real server would. */
    public synchronized void configure(java.util.function.Consumer<JsonObject> change) { change.accept(config); }

    /** The last code made for this phone. */
    public synchronized String smsCode(String phone) { return codes.get(phone); }

    /** A token the one-click login accepts for this phone. */
    public synchronized String oneClickToken(String phone) {
        String t = hex(16);
        oneClick.put(t, phone);
        return t;
    }

    /** What the app posted to a recording path (start log, user actions, pay failures, SOS, invitations). */
    public synchronized List<JsonObject> posted(String path) {
        List<JsonObject> l = posted.get(path);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** Billing's success: a VIP plan makes the buyer VIP for its days, a service joins /rest/thirdservice. */
    public synchronized void markPaid(String orderRefid) {
        Order o = orders.get(orderRefid);
        if (o == null) throw new IllegalArgumentException("no order " + orderRefid);
        if (o.days > 0) o.user.vipExpiredAt = Math.max(o.user.vipExpiredAt, System.currentTimeMillis()) + o.days * 86400000L;
        else o.user.services.add(o.key);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8", out;
        try {
            String raw = read(ex.getRequestBody());
            JsonElement e = raw.trim().isEmpty() ? null : new JsonParser().parse(raw);
            JsonObject b = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String path = ex.getRequestURI().getPath();
            Object res;
            synchronized (this) {
                res = route(ex, ex.getRequestMethod() + " " + path, path, query(ex.getRequestURI().getRawQuery()), b);
            }
            if (res instanceof String) type = "text/html; charset=utf-8";
            out = res instanceof String ? (String) res : gson.toJson(res);
        } catch (Fail f) {
            code = f.code;
            type = "text/plain; charset=utf-8";
            out = f.getMessage();
        } catch (RuntimeException re) {
            code = 500;
            out = obj("errmsg", String.valueOf(re)).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Object route(HttpExchange ex, String k, String path, Map<String, String> q, JsonObject b) {
        switch (k) {
            case "GET /rest/auth/sms": {
                String phone = need(q.get("phone"), "请输入手机号");
                // The code stays in memory and on standard output, where tests read it back
                // through smsCode; unlike a real SMS login service, no text message is sent to the
                // phone.
                String code = String.format("%06d", rnd.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[backend] sms code for " + phone + ": " + code);
                return msg("验证码已发送");
            }
            case "POST /rest/auth/bind-phone": {
                String phone = str(b, "phone");
                if (phone.isEmpty() || !str(b, "code").equals(codes.get(phone))) throw new Fail(400, "验证码错误");
                codes.remove(phone);
                return login(phone);
            }
            case "POST /rest/auth/oneclick-login": {
                String phone = oneClick.remove(str(b, "token"));
                if (phone == null) throw new Fail(400, "一键登录失败");
                return login(phone);
            }
            case "POST /rest/auth/active":
            case "POST /rest/user/ua":
                return record(path, b);
            case "GET /domain2.json":
                record(path, new JsonObject());
                return config.get("domainList");
            case "GET /rest/meta":
                return meta(q.get("categories"), null);
            case "GET /rest/meta/key": {
                JsonArray a = meta(q.get("categories"), q.get("key"));
                if (a.size() == 0) throw new Fail(400, "配置不存在");
                return a.get(0);
            }
        }
        if (k.startsWith("GET /rest/view/")) return found(config.getAsJsonObject("views").get(path.substring(11)));
        if (k.startsWith("GET /thirdservice/") && path.endsWith(".json")) {
            return found(config.getAsJsonObject("thirdservice").get(path.substring(14, path.length() - 5)));
        }
        if (k.startsWith("GET ") && config.getAsJsonObject("pages").has(path)) {
            return "<html><body><p>" + config.getAsJsonObject("pages").get(path).getAsString() + "</p></body></html>";
        }
        User u = auth(ex);
        long now = System.currentTimeMillis();
        switch (k) {
            case "GET /rest/user/current":
                return last(obj("refid", u.refid, "phone", u.phone, "vip_level", u.vipExpiredAt > now ? 1 : 0,
                        "vip_expired_at", u.vipExpiredAt), u);
            case "POST /rest/user/positions":
                if (str(b, "geo").indexOf(',') < 1) throw new Fail(400, "位置格式错误");
                long ts = b.has("timestamp") ? b.get("timestamp").getAsLong() : 0; // none or 0: the time it came
                u.positions.add(new Pos(str(b, "geo"), ts > 0 ? ts : now));
                return new JsonObject();
            case "GET /rest/user/positions":
                return positions(u, q);
            case "GET /rest/user/friends": {
                JsonArray a = new JsonArray();
                for (String id : u.friends.keySet()) a.add(friend(u, id));
                return obj("friends", a);
            }
            case "PUT /rest/user/friends":
                friendOf(u, str(b, "refid"));
                u.friends.put(str(b, "refid"), need(str(b, "relationship"), "请输入备注"));
                return msg("修改成功");
            case "DELETE /rest/user/friends":
                friendOf(u, q.get("refid")).friends.remove(u.refid);
                u.friends.remove(q.get("refid"));
                return msg("删除成功");
            case "POST /rest/user/friends/request": {
                User t = byPhone.get(need(str(b, "phone"), "请输入手机号"));
                if (t == null) throw new Fail(400, "该手机号未注册");
                if (t == u) throw new Fail(400, "不能关注自己");
                if (u.friends.containsKey(t.refid)) throw new Fail(400, "已经是关注人");
                Req r = null;
                for (Req x : t.requests) if (x.status == 0 && x.refid.equals(u.refid)) r = x;
                if (r == null) {
                    r = new Req();
                    r.refid = u.refid;
                    r.phone = u.phone;
                    t.requests.add(0, r);
                }
                r.relationship = str(b, "relationship");
                r.read = false;
                return msg("申请已发送，等待对方同意");
            }
            case "GET /rest/user/friends/request":
                for (Req r : u.requests) r.read = true;
                return obj("requests", u.requests);
            case "POST /rest/user/friends/request/confirm": {
                Req r = null;
                for (Req x : u.requests) if (x.status == 0 && x.refid.equals(str(b, "refid"))) r = x;
                if (r == null) throw new Fail(400, "申请不存在");
                boolean agree = b.has("agree") ? b.get("agree").getAsBoolean() : "1".equals(str(b, "status"));
                r.status = agree ? 1 : 2;
                r.read = true;
                if (!agree) return msg("已拒绝");
                byRefid.get(r.refid).friends.put(u.refid, r.relationship);
                u.friends.put(r.refid, str(b, "relationship").isEmpty() ? r.phone : str(b, "relationship"));
                return msg("已同意");
            }
            case "GET /rest/notify": {
                int n = 0;
                for (Req r : u.requests) if (r.status == 0 && !r.read) n++;
                return obj("count", n);
            }
            case "POST /rest/user/share": {
                String t = "tanshu-wechat-" + hex(12);
                invites.put(t, u.refid);
                record(path, b);
                return obj("token", t);
            }
            case "POST /rest/user/invite/confirm": {
                User o = byRefid.get(invites.get(str(b, "token").trim()));
                if (o == null) throw new Fail(400, "邀请已失效");
                if (o == u) return msg("不能添加自己");
                if (!u.friends.containsKey(o.refid)) u.friends.put(o.refid, o.phone);
                if (!o.friends.containsKey(u.refid)) o.friends.put(u.refid, u.phone);
                return msg("已互相关注");
            }
            case "GET /rest/user/contacts":
                return u.contacts;
            case "POST /rest/user/contacts": {
                String phone = need(str(b, "phone"), "请输入手机号");
                for (Contact c : u.contacts) if (c.phone.equals(phone)) return msg("该联系人已添加");
                u.contacts.add(new Contact(hex(8), phone));
                return msg("添加成功");
            }
            case "DELETE /rest/user/contacts":
                if (!u.contacts.removeIf(c -> c.refid.equals(q.get("refid")))) throw new Fail(400, "联系人不存在");
                return msg("删除成功");
            case "POST /rest/user/contacts/urgentCall":
                if (u.contacts.isEmpty()) throw new Fail(400, "请先添加紧急联系人");
                record(path, b);
                return msg("已通知" + u.contacts.size() + "位紧急联系人");
            case "POST /rest/notify/timing": {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, range(str(b, "hour"), 23));
                c.set(Calendar.MINUTE, range(str(b, "min"), 59));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (c.getTimeInMillis() <= now) c.add(Calendar.DATE, 1);
                u.timing = obj("from", u.phone, "to", need(str(b, "to"), "请先添加紧急联系人"), "time", c.getTimeInMillis());
                return msg("设置成功");
            }
            case "GET /rest/notify/timing": {
                JsonArray a = new JsonArray();
                if (u.timing != null && u.timing.get("time").getAsLong() <= now) {
                    record("/rest/notify/timing/sent", u.timing);
                    u.timing = null;
                }
                if (u.timing != null) {
                    JsonObject n = u.timing.deepCopy();
                    n.addProperty("wait", n.get("time").getAsLong() - now);
                    a.add(n);
                }
                return obj("notice", a);
            }
            case "DELETE /rest/notify/timing":
                u.timing = null;
                return msg("已取消");
            case "GET /rest/thirdservice":
                return obj("validList", u.services);
            case "POST /rest/thirdservice/pay/alipay":
            case "POST /rest/thirdservice/pay/wechatpay":
            case "POST /rest/payment/alipay":
            case "POST /rest/payment/pay": {
                String key = b.has("serviceRefid") ? str(b, "serviceRefid") : str(b, "key");
                JsonArray all = meta("vip_extra", null);
                all.addAll(config.getAsJsonObject("views").getAsJsonObject("vip").getAsJsonArray("list"));
                for (JsonElement e : all) {
                    JsonObject p = e.getAsJsonObject();
                    if (str(p, "key").equals(key)) {
                        return order(u, key, str(p, "value"), p.has("days") ? p.get("days").getAsInt() : 0, path.endsWith("alipay"));
                    }
                }
                throw new Fail(400, "商品不存在");
            }
            case "POST /rest/order/failure":
                return record(path, b);
        }
        String[] f = path.substring(Math.min(19, path.length())).split("/");
        if (k.startsWith("GET /rest/user/friends/") && (f.length == 1 || f.length == 2 && f[1].equals("positions"))) {
            return f.length == 1 ? friend(u, friendOf(u, f[0]).refid) : positions(friendOf(u, f[0]), q);
        }
        throw new Fail(404, "接口不存在");
    }

    private JsonObject login(String phone) {
        User u = byPhone.get(phone);
        if (u == null) {
            u = new User();
            u.phone = phone;
            u.refid = hex(8);
            byPhone.put(phone, u);
            byRefid.put(u.refid, u);
        }
        String token = hex(24);
        byToken.put(token, u);
        return obj("msg", "登录成功", "refid", u.refid, "phone", phone, "token", token);
    }

    private User auth(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("Authorization");
        User u = t == null ? null : byToken.get(t.replaceFirst("^Bearer ", ""));
        if (u == null) throw new Fail(401, "登录失效，请重新登录");
        return u;
    }

    private User friendOf(User u, String refid) {
        if (refid == null || !u.friends.containsKey(refid)) throw new Fail(403, "对方不是你的关注人");
        return byRefid.get(refid);
    }

    private JsonObject friend(User u, String refid) {
        User f = byRefid.get(refid);
        return last(obj("refid", refid, "phone", f.phone, "name", f.phone, "relationship", u.friends.get(refid)), f);
    }

    private static JsonObject last(JsonObject o, User u) {
        if (u.positions.isEmpty()) return o;
        Pos p = u.positions.get(u.positions.size() - 1);
        o.addProperty("last_geo", p.geo);
        o.addProperty("last_timestamp", p.timestamp);
        return o;
    }

    private JsonObject positions(User u, Map<String, String> q) {
        long from = q.containsKey("start_time") ? Long.parseLong(q.get("start_time")) : 0;
        long to = q.containsKey("end_time") ? Long.parseLong(q.get("end_time")) : Long.MAX_VALUE;
        List<Pos> l = new ArrayList<>();
        for (Pos p : u.positions) if (p.timestamp >= from && p.timestamp <= to) l.add(p);
        return obj("positions", l);
    }

    private JsonObject order(User u, String key, String amount, int days, boolean alipay) {
        Order o = new Order();
        o.user = u;
        o.key = key;
        o.days = days;
        String id = hex(12);
        orders.put(id, o);
        // Unlike an order string made for the Alipay SDK, this one carries no sign or sign_type
        // field, so it is not a payable Alipay order.
        if (alipay) return obj("order_refid", id, "orderString", "app_id=standin&method=alipay.trade.app.pay&out_trade_no="
                + id + "&total_amount=" + amount + "&subject=" + key);
        // The prepayid, noncestr and sign values are random hex here, whereas WeChat Pay issues
        // prepayid itself and computes sign over the other fields, so these values would not pass
        // its check.
        return obj("order_refid", id, "appid", str(meta("androidconfig", "wechatpay_appid").get(0).getAsJsonObject(), "value"),
                "partnerid", "1900000001", "prepayid", "wx" + hex(12), "noncestr", hex(16),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", hex(16));
    }

    private JsonArray meta(String categories, String key) {
        JsonArray a = new JsonArray();
        for (JsonElement e : config.getAsJsonArray("meta")) {
            JsonObject o = e.getAsJsonObject();
            if (categories != null && ("," + categories + ",").contains("," + str(o, "category") + ",")
                    && (key == null || key.equals(str(o, "key")))) a.add(o);
        }
        return a;
    }

    private JsonObject record(String path, JsonObject b) {
        posted.computeIfAbsent(path, x -> new ArrayList<>()).add(b);
        return new JsonObject();
    }

    private JsonObject msg(String m) {
        return obj("message", m);
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonElement found(JsonElement e) {
        if (e == null) throw new Fail(404, "接口不存在");
        return e;
    }

    private static String need(String s, String msg) {
        if (s == null || s.trim().isEmpty()) throw new Fail(400, msg);
        return s.trim();
    }

    private static int range(String s, int max) {
        try {
            int v = Integer.parseInt(s.trim());
            if (v >= 0 && v <= max) return v;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(400, "时间格式错误");
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(Integer.toHexString(rnd.nextInt(16)));
        return sb.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        try {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

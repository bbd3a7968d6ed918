// Stand-in for the app's own API server and the push-filter server: a local HTTP server on
// loopback whose answers are computed from the quake catalogue it ships (quakes.json) and from
// what was posted to it (accounts, favourites, feedback, logs, push settings and filters).
package eqserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@code new EqServer(0).start()} listens on a free loopback port; {@link #url()} is the base URL
 * (ending with "/") that the app's "api_base_url" preference takes. One dispatcher thread serves
 * all requests, so the in-memory state needs no locking.
 */
public class EqServer {

    private final HttpServer server;
    private final QuakeCatalog catalog = new QuakeCatalog();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Set<Long>> favorites = new HashMap<>();
    private final Map<String, byte[]> portraits = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, Map<String, String>> pushSettings = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> pushFilters = new HashMap<>();
    private final List<JSONObject> testPushes = new ArrayList<>();

    private String version = "1.1.0";
    private int versionCode = 2;

    public EqServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public EqServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/";
    }

    /** The version the version endpoint offers (default 1.1.0, code 2). */
    public void setVersion(String version, int versionCode) {
        this.version = version;
        this.versionCode = versionCode;
    }

    /** The last SMS code sent to a phone (the stand-in's outbox); null when none. */
    public String sentCode(String phone) {
        return codes.get(phone);
    }

    public int feedbackCount() {
        return feedbacks.size();
    }

    public int logCount() {
        return logs.size();
    }

    public Map<String, String> pushSettings(String token) {
        return pushSettings.get(token);
    }

    public int testPushCount() {
        return testPushes.size();
    }

    public static void main(String[] args) throws IOException {
        EqServer server = new EqServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("EqServer listening on " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("download/")) {
                download(ex, path.substring("download/".length()));
                return;
            }
            if (path.startsWith("portrait/") && portraits.containsKey(path.substring("portrait/".length()))) {
                byte[] data = portraits.get(path.substring("portrait/".length()));
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
                return;
            }
            if (path.equals("eq/page.action")) {
                send(ex, 200, "text/html", quakePage(p));
                return;
            }
            Object answer = answer(ex, path, p);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found: " + path);
            } else {
                send(ex, 200, "application/json", JSON.toJSONString(answer));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private Object answer(HttpExchange ex, String path, Map<String, String> p) {
        String base = url();
        switch (path) {
            case "eq/list.action":
            case "eq/search.action":
                return catalog.page(catalog.query(p, null), p, base);
            case "eq/nearby.action":
            case "eq/history.action":
                return catalog.page(catalog.query(p, 300.0), p, base);
            case "eq/detail.action": {
                Double id = QuakeCatalog.number(p.get("id"));
                JSONObject q = id == null ? null : catalog.byId(id.longValue());
                if (q == null) {
                    return fail("No such earthquake");
                }
                JSONObject eq = catalog.toEarthQuake(q, base);
                eq.put("status", "success");
                return eq;
            }
            case "user/sendCode.action": {
                String phone = p.get("phone");
                if (QuakeCatalog.blank(phone)) {
                    return fail("Phone number required");
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(phone, code);
                System.out.println("EqServer SMS to " + phone + " (type " + p.get("type") + "): " + code);
                return ok();
            }
            case "user/register.action": {
                String account = p.get("account");
                if (QuakeCatalog.blank(account) || QuakeCatalog.blank(p.get("pwd"))) {
                    return logon(null, "Account and password required");
                }
                if (users.containsKey(account)) {
                    return logon(null, "Account already registered");
                }
                if (!takeCode(account, p.get("code"))) {
                    return logon(null, "Wrong verification code");
                }
                JSONObject user = new JSONObject(true);
                user.put("id", (long) users.size() + 1);
                user.put("username", account);
                user.put("nickname", account);
                user.put("password", p.get("pwd"));
                users.put(account, user);
                return login(ex, account);
            }
            case "user/login.action": {
                JSONObject user = users.get(p.get("username"));
                if (user == null || !user.getString("password").equals(p.get("pwd"))) {
                    return logon(null, "Wrong username or password");
                }
                return login(ex, p.get("username"));
            }
            case "user/openIdLogin.action": {
                if (QuakeCatalog.blank(p.get("catalog")) || QuakeCatalog.blank(p.get("openIdInfo"))) {
                    return logon(null, "Sign-in data missing");
                }
                String account = p.get("catalog") + ":" + p.get("openIdInfo");
                if (!users.containsKey(account)) {
                    JSONObject user = new JSONObject(true);
                    user.put("id", (long) users.size() + 1);
                    user.put("username", account);
                    user.put("nickname", p.get("catalog") + " user");
                    user.put("password", "");
                    users.put(account, user);
                }
                return login(ex, account);
            }
            case "user/resetPassword.action": {
                JSONObject user = users.get(p.get("account"));
                if (user == null) {
                    return logon(null, "No such account");
                }
                if (QuakeCatalog.blank(p.get("pwd"))) {
                    return logon(null, "Password required");
                }
                if (!takeCode(p.get("account"), p.get("code"))) {
                    return logon(null, "Wrong verification code");
                }
                user.put("password", p.get("pwd"));
                return logon(user, null);
            }
            case "user/info.action":
                return logon(currentUser(ex), "Please log in");
            case "user/update.action": {
                JSONObject user = currentUser(ex);
                if (user != null) {
                    user.put("sex", p.get("sex"));
                    user.put("email", p.get("email"));
                }
                return logon(user, "Please log in");
            }
            case "user/portrait.action": {
                JSONObject user = currentUser(ex);
                if (user == null || QuakeCatalog.blank(p.get("portrait"))) {
                    return logon(null, user == null ? "Please log in" : "No picture sent");
                }
                // a new name for each picture, so image caches keyed by URL load it afresh
                String name = user.get("id") + "-" + System.currentTimeMillis() + ".jpg";
                portraits.put(name, Base64.getDecoder().decode(p.get("portrait")));
                user.put("portraitUrl", base + "portrait/" + name);
                return logon(user, null);
            }
            case "user/changePassword.action": {
                JSONObject user = currentUser(ex);
                if (user == null) {
                    return fail("Please log in");
                }
                if (!user.getString("password").equals(p.get("oldPwd"))) {
                    return fail("Old password is wrong");
                }
                if (QuakeCatalog.blank(p.get("pwd")) || !p.get("pwd").equals(p.get("confirmPwd"))) {
                    return fail("New passwords do not match");
                }
                user.put("password", p.get("pwd"));
                return ok();
            }
            case "user/addFavorite.action": {
                JSONObject user = currentUser(ex);
                Double id = QuakeCatalog.number(p.get("id"));
                if (user == null) {
                    return fail("Please log in");
                }
                if (id == null) {
                    return fail("Nothing to add");
                }
                Set<Long> favs = favorites.computeIfAbsent(user.getString("username"), k -> new LinkedHashSet<>());
                favs.add(id.longValue());
                JSONObject result = ok();
                result.getJSONObject("attrs").put("fav", "1");
                result.getJSONObject("attrs").put("count", String.valueOf(favs.size()));
                return result;
            }
            case "app/uploadLog.action":
                return store(logs, p.get("log"), "Empty log");
            case "app/feedback.action":
                return store(feedbacks, p.get("content"), "Please enter your feedback");
            case "app/version.action":
                return version(p.get("ver"), base);
            case "app/notifications.action":
                return notifications(p, base);
            case "hapi/do.action":
                if (!"gcmPush".equals(p.get("action"))) {
                    return fail("Unknown action");
                }
                if (QuakeCatalog.blank(p.get("token"))) {
                    return fail("No device token");
                }
                pushSettings.put(p.get("token"), p);
                JSONObject result = ok();
                result.getJSONObject("attrs").put("topic", p.get("pushStr"));
                return result;
            default:
                return path.startsWith("eqpush/app/") ? push(path.substring("eqpush/app/".length()), p) : null;
        }
    }

    /** The push-filter server: filters are kept per device token, keyed by their md5. */
    private Object push(String action, Map<String, String> p) {
        String token = p.get("token");
        Map<String, JSONObject> filters = QuakeCatalog.blank(token) ? new LinkedHashMap<>()
                : pushFilters.computeIfAbsent(token, k -> new LinkedHashMap<>());
        if (action.equals("getNotif")) {
            JSONObject page = new JSONObject(true);
            page.put("status", "success");
            page.put("pageNo", 1);
            page.put("pageSize", Math.max(1, filters.size()));
            page.put("totalCount", filters.size());
            List<JSONObject> rows = new ArrayList<>(filters.values());
            // after the filters, a row without md5 that the app shows as "add a filter"
            if (!rows.isEmpty())
                rows.add(new JSONObject());
            page.put("result", rows);
            return page;
        }
        if (action.equals("getNotifNum")) {
            long since = System.currentTimeMillis() - QuakeCatalog.DAY;
            int size = 0;
            for (JSONObject q : catalog.events()) {
                for (JSONObject f : filters.values()) {
                    if (q.getLongValue("time") >= since && matches(f, q, p)) {
                        size++;
                        break;
                    }
                }
            }
            JSONObject result = ok();
            result.getJSONObject("attrs").put("size", String.valueOf(size));
            return result;
        }
        if (QuakeCatalog.blank(token)) {
            return fail("No device token");
        }
        JSONObject push = JSON.parseObject(p.get("json"));
        if (push == null) {
            return fail("No filter sent");
        }
        JSONObject result = ok();
        switch (action) {
            case "testNotif":
                push.put("token", token);
                testPushes.add(push);
                for (JSONObject q : catalog.query(new HashMap<>(), null)) {
                    if (matches(push, q, p)) {
                        result.getJSONObject("attrs").put("eid", q.getString("id"));
                        result.getJSONObject("attrs").put("title", "M" + q.get("mg") + " " + q.getString("regionEn"));
                        break;
                    }
                }
                return result;
            case "saveNotif":
                if (QuakeCatalog.blank(push.getString("md5"))) {
                    return fail("Filter without id");
                }
                push.put("token", token);
                if (push.get("ctime") == null) {
                    push.put("ctime", System.currentTimeMillis());
                }
                filters.put(push.getString("md5"), push);
                result.getJSONObject("attrs").put("size", String.valueOf(filters.size()));
                return result;
            case "delNotif":
                if (filters.remove(push.getString("md5")) == null) {
                    return fail("No such filter");
                }
                result.getJSONObject("attrs").put("size", String.valueOf(filters.size()));
                return result;
            default:
                return null;
        }
    }

    /**
     * Whether a quake passes a push filter (AppPush JSON): open, magnitude at least mg, and for a
     * region other than "Worldwide" within dis km of the filter's point (for "Near My Loction"
     * without a saved point, the lat/lng the request sent).
     */
    private static boolean matches(JSONObject f, JSONObject q, Map<String, String> p) {
        if (!f.getBooleanValue("open") || q.getDoubleValue("mg") < f.getIntValue("mg")) {
            return false;
        }
        if ("Worldwide".equals(f.getString("region"))) {
            return true;
        }
        Double lat = f.getDouble("lat");
        Double lng = f.getDouble("lng");
        if (lat == null && "Near My Loction".equals(f.getString("region"))) {
            lat = QuakeCatalog.number(p.get("lat"));
            lng = QuakeCatalog.number(p.get("lng"));
        }
        return lat != null && lng != null && f.getInteger("dis") != null
                && QuakeCatalog.distance(lat, lng, q.getDoubleValue("lat"), q.getDoubleValue("lon")) <= f.getIntValue("dis");
    }

    /** The Version bean: newVer when the installed version (ver) is older than the offered one. */
    private JSONObject version(String installed, String base) {
        JSONObject v = new JSONObject(true);
        v.put("status", "success");
        v.put("id", (long) versionCode);
        v.put("ver", version);
        v.put("vcode", versionCode);
        v.put("newVer", compareVersions(installed, version) < 0);
        v.put("force", false);
        v.put("open", true);
        v.put("packageName", "com.norvivel.eqpro");
        v.put("upurl", base + "download/app-release.apk");
        v.put("improved", "Version " + version + ": quake lists and notification filters updated.");
        v.put("updated", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        v.put("createTime", System.currentTimeMillis());
        return v;
    }

    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? (int) QuakeCatalog.numberOr(x[i], 0) : 0,
                    i < y.length ? (int) QuakeCatalog.numberOr(y[i], 0) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** Notification centre (RespNotification.ResultSet): the M6+ events, newest first, 20 a page. */
    private JSONObject notifications(Map<String, String> p, String base) {
        List<JSONObject> strong = new ArrayList<>();
        for (JSONObject q : catalog.query(new HashMap<>(), null)) {
            if (q.getDoubleValue("mg") >= 6) {
                strong.add(q);
            }
        }
        int pageNo = Math.max(1, (int) QuakeCatalog.numberOr(p.get("pageNo"), 1));
        JSONArray list = new JSONArray();
        long week = System.currentTimeMillis() - 7 * QuakeCatalog.DAY;
        for (int i = (pageNo - 1) * 20; i < Math.min(strong.size(), pageNo * 20); i++) {
            JSONObject q = strong.get(i);
            JSONObject n = new JSONObject(true);
            n.put("id", q.get("id"));
            n.put("title", "M" + q.get("mg") + " " + q.getString("regionEn"));
            n.put("content", "Depth " + q.get("depth") + " km, " + q.get("lat") + ", " + q.get("lon") + " (" + q.getString("type") + ")");
            n.put("url", base + "eq/page.action?id=" + q.get("id"));
            n.put("createTime", q.getLongValue("time"));
            n.put("unread", q.getLongValue("time") >= week ? 1 : 0);
            list.add(n);
        }
        JSONObject set = ok();
        set.put("notifications", list);
        return set;
    }

    private String quakePage(Map<String, String> p) {
        Double id = QuakeCatalog.number(p.get("id"));
        JSONObject q = id == null ? null : catalog.byId(id.longValue());
        if (q == null) {
            return "<html><body><p>No such earthquake.</p></body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>M" + q.get("mg") + " " + q.getString("regionEn")
                + "</title></head><body><h2>M" + q.get("mg") + " " + q.getString("regionEn") + "</h2><p>"
                + q.getString("region") + "</p><p>" + new Date(q.getLongValue("time")) + "</p><p>Depth "
                + q.get("depth") + " km, " + q.get("lat") + ", " + q.get("lon") + ", source " + q.getString("type")
                + "</p></body></html>";
    }

    private void download(HttpExchange ex, String name) throws IOException {
        InputStream in = name.contains("/") ? null : EqServer.class.getResourceAsStream("/eqserver/download/" + name);
        if (in == null) {
            send(ex, 404, "text/plain", "not found: " + name);
            return;
        }
        byte[] data;
        try (InputStream s = in) {
            data = s.readAllBytes();
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private JSONObject login(HttpExchange ex, String account) {
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, account);
        ex.getResponseHeaders().add("Set-Cookie", "EQSID=" + sid + "; Path=/");
        return logon(users.get(account), null);
    }

    /** RespLogon: the user as "member" when given, else a refusal with the reason. */
    private static JSONObject logon(JSONObject user, String reason) {
        JSONObject resp = user == null ? fail(reason) : ok();
        resp.put("verify", user != null);
        resp.put("now", System.currentTimeMillis());
        if (user != null) {
            JSONObject member = new JSONObject(true);
            for (String key : new String[]{"id", "username", "nickname", "sex", "email", "portraitUrl"}) {
                member.put(key, user.get(key));
            }
            resp.put("member", member);
        }
        return resp;
    }

    private JSONObject currentUser(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("EQSID") && sessions.containsKey(kv[1])) {
                        return users.get(sessions.get(kv[1]));
                    }
                }
            }
        }
        return null;
    }

    /** A code is good once: it must be the last one sent to that account's phone. */
    private boolean takeCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private static JSONObject store(List<String> list, String text, String reason) {
        if (QuakeCatalog.blank(text)) {
            return fail(reason);
        }
        list.add(text);
        JSONObject result = ok();
        result.getJSONObject("attrs").put("size", String.valueOf(list.size()));
        return result;
    }

    private static JSONObject ok() {
        JSONObject result = new JSONObject(true);
        result.put("status", "success");
        result.put("attrs", new JSONObject(true));
        return result;
    }

    private static JSONObject fail(String reason) {
        JSONObject result = new JSONObject(true);
        result.put("status", "error");
        result.put("reason", reason);
        result.put("attrs", new JSONObject(true));
        return result;
    }

    /** Query-string and form (x-www-form-urlencoded, UTF-8) parameters; the body wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String query, Map<String, String> p) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}

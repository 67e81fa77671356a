// Stand-in for the cloud API (webservice/CloudAPI: getServers, getCaches, getCache, postLog, getLogs)
// and for the browser sign-in service, written for this project. It answers from the data files in
// its data folder (services.json, caches.json, places.json, users.json) and from what was posted to it.
package com.elviza.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HTTP server on 127.0.0.1 with a free port. Calls live under /api/v2/ as CloudAPI sends them;
 * /api/v2/login is the sign-in page, which redirects to the app's callback link with a token it
 * issued and the state the app sent. Every answer is a JSON object with an integer status: 0 ok,
 * -1 sign in first, 1 unknown cache or log type, 2 unknown search centre.
 */
public final class CloudServer {
    private static final String API = "/api/v2/";
    private static final Pattern WGS84 = Pattern.compile(
            "([NS])\\s*(\\d+)°\\s*(\\d+(?:[.,]\\d+)?)\\s+([EW])\\s*(\\d+)°\\s*(\\d+(?:[.,]\\d+)?)");
    private static CloudServer running;

    private final HttpServer http;
    private final String baseUrl;
    private final JSONArray services, caches, places, users;
    /** token -> {service, user} of every sign-in so far */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final List<JSONObject> postedLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
    private volatile boolean reachable = true;

    /**
     * Starts the server (once per JVM) with the data files of dataDir.
     *
     * @return its base address, e.g. http://127.0.0.1:41234/api/v2/ (the sign-in page is base + "login")
     */
    public static synchronized String start(File dataDir) throws IOException {
        if (running == null) {
            running = new CloudServer(dataDir);
        }
        return running.baseUrl;
    }

    /** The server start() started, or null. */
    public static CloudServer running() {
        return running;
    }

    private CloudServer(File dataDir) throws IOException {
        try {
            services = read(dataDir, "services.json");
            caches = read(dataDir, "caches.json");
            places = read(dataDir, "places.json");
            users = read(dataDir, "users.json");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(API, this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + API;
    }

    /** The logs posted so far, oldest first: the request's fields plus the signed-in user. */
    public List<JSONObject> postedLogs() {
        synchronized (postedLogs) {
            return new ArrayList<>(postedLogs);
        }
    }

    /** While false, every request is dropped without an answer, as when the network is down. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    private static JSONArray read(File dir, String name) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!reachable) {
                return;
            }
            Map<String, String> p = parameters(exchange);
            String call = exchange.getRequestURI().getPath().substring(API.length());
            JSONObject answer;
            switch (call) {
                case "login":
                    login(exchange, p);
                    return;
                case "getServers":
                    answer = ok(new JSONArray(names(services)));
                    break;
                case "getCaches":
                    answer = getCaches(p);
                    break;
                case "getCache":
                    answer = getCache(p);
                    break;
                case "postLog":
                    answer = postLog(p);
                    break;
                case "getLogs":
                    answer = getLogs(p);
                    break;
                default:
                    send(exchange, 404, "text/plain; charset=utf-8", "No such call: " + call);
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", e.toString());
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // calls

    private JSONObject getCaches(Map<String, String> p) throws JSONException {
        String service = p.get("service");
        if (!mayUse(service, p.get("accesstoken"))) {
            return status(-1);
        }
        double[] centre = centre(p.get("center"));
        if (centre == null) {
            return status(2);
        }
        JSONObject excluded = user(p.get("exclude"));
        String me = signedInUser(service, p.get("accesstoken"));
        List<JSONObject> hits = new ArrayList<>();
        for (int i = 0; i < caches.length(); i++) {
            JSONObject cache = caches.getJSONObject(i);
            if (cache.getString("service").equals(service) && typeWanted(p.get("types"), cache.getString("type"))
                    && !hasFound(excluded, cache.getString("gccode"))) {
                hits.add(cache);
            }
        }
        hits.sort(Comparator.comparingDouble(c -> distance(centre, c.optDouble("latitude"), c.optDouble("longitude"))));
        int offset = number(p.get("offset"), 0);
        int max = number(p.get("max"), 20);
        JSONArray page = new JSONArray();
        for (int i = Math.max(offset, 0); i < Math.min(hits.size(), offset + max); i++) {
            page.put(summary(hits.get(i), me));
        }
        return ok(new JSONObject().put("latitude", centre[0]).put("longitude", centre[1]).put("caches", page));
    }

    private JSONObject getCache(Map<String, String> p) throws JSONException {
        String service = p.get("service");
        String token = p.get("accesstoken");
        if (!mayUse(service, token)) {
            return status(-1);
        }
        JSONObject cache = cache(p.get("gccode"));
        if (cache == null) {
            return status(1);
        }
        String me = signedInUser(service, token);
        JSONObject answer = summary(cache, me);
        JSONObject lite = service(service) == null ? null : service(service).optJSONObject("lite");
        if (lite != null) {
            answer.put("cachelimit", lite.getInt("cachelimit")).put("inminutes", lite.getInt("inminutes"));
        }
        JSONObject user = user(me);
        boolean basic = user != null && "Basic".equals(user.optString("membertype"));
        if (lite != null && basic && !"1".equals(p.get("forcefull"))) {
            return ok(answer.put("islite", true));
        }
        answer.put("islite", false)
                .put("description", cache.optString("description"))
                .put("hint", cache.optString("hint"))
                .put("waypoints", list(cache, "waypoints"))
                .put("trackables", list(cache, "trackables"))
                .put("logs", logs(cache.getString("gccode")));
        return ok(answer);
    }

    private JSONObject postLog(Map<String, String> p) throws JSONException {
        String service = p.get("service");
        String user = signedInUser(service, p.get("accesstoken"));
        if (user == null) {
            return status(-1);
        }
        JSONArray logTypes = service(service).getJSONArray("logtypes");
        int type = number(p.get("logtype"), -1);
        if (cache(p.get("gccode")) == null || type < 0 || type >= logTypes.length()) {
            return status(1);
        }
        JSONObject log = new JSONObject(p);
        log.remove("accesstoken");
        log.put("user", user).put("action", logTypes.getString(type));
        postedLogs.add(log);
        return status(0);
    }

    private JSONObject getLogs(Map<String, String> p) throws JSONException {
        if (cache(p.get("gccode")) == null) {
            return status(1);
        }
        JSONArray all = logs(p.get("gccode"));
        int offset = number(p.get("offset"), 0);
        int max = number(p.get("max"), 20);
        JSONArray page = new JSONArray();
        for (int i = Math.max(offset, 0); i < Math.min(all.length(), offset + max); i++) {
            page.put(all.get(i));
        }
        return ok(page);
    }

    /** The sign-in page: a form asking the user name; a known name is sent back to the app with a new token. */
    private void login(HttpExchange exchange, Map<String, String> p) throws IOException, JSONException {
        String service = p.get("service");
        if (service(service) == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<p>Unknown service.</p>");
            return;
        }
        JSONObject user = user(p.get("user"));
        if (user == null) {
            String note = p.containsKey("user") ? "<p>Unknown user.</p>" : "";
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Sign in to " + service + "</h1>" + note
                    + "<form action=\"login\" method=\"get\"><input type=\"hidden\" name=\"src\" value=\"android\">"
                    + "<input type=\"hidden\" name=\"service\" value=\"" + service + "\">"
                    + "<input type=\"hidden\" name=\"state\" value=\"" + p.getOrDefault("state", "") + "\">"
                    + "<input name=\"user\"><input type=\"submit\" value=\"Sign in\"></form></body></html>");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[]{service, user.getString("name")});
        exchange.getResponseHeaders().set("Location", "elviza://login?service=" + encode(service)
                + "&user=" + encode(user.getString("name")) + "&token=" + token
                + "&membertype=" + encode(user.getString("membertype"))
                + "&state=" + encode(p.getOrDefault("state", "")));
        send(exchange, 302, "text/html; charset=utf-8", "<p>Signed in.</p>");
    }

    // ---------------------------------------------------------------------------------------------
    // data

    private static List<String> names(JSONArray array) throws JSONException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equalsIgnoreCase(array.getJSONObject(i).getString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject service(String name) throws JSONException {
        return find(services, "name", name);
    }

    private JSONObject cache(String code) throws JSONException {
        return find(caches, "gccode", code);
    }

    private JSONObject user(String name) throws JSONException {
        return find(users, "name", name);
    }

    private String signedInUser(String service, String token) {
        String[] signIn = token == null ? null : tokens.get(token);
        return signIn != null && signIn[0].equals(service) ? signIn[1] : null;
    }

    /** A service that asks for a sign-in answers only tokens it issued. */
    private boolean mayUse(String service, String token) throws JSONException {
        JSONObject s = service(service);
        return s == null || !s.optBoolean("signin") || signedInUser(service, token) != null;
    }

    private static boolean hasFound(JSONObject user, String code) throws JSONException {
        JSONArray found = user == null ? null : user.optJSONArray("found");
        for (int i = 0; found != null && i < found.length(); i++) {
            if (found.getString(i).equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** types: "A" all, else the letters M multi, T traditional, P mystery, E earth; none sent means all. */
    private static boolean typeWanted(String types, String type) {
        if (types == null || types.contains("A")) {
            return true;
        }
        String letter = type.equals("multi") ? "M" : type.equals("traditional") ? "T"
                : type.equals("mystery") ? "P" : type.equals("earth") ? "E" : "?";
        return types.contains(letter);
    }

    /** The app's WGS84 text (N 52°15.300 E 006°09.834) or the name of a place in places.json. */
    private double[] centre(String center) throws JSONException {
        if (center == null) {
            return null;
        }
        Matcher m = WGS84.matcher(center);
        if (m.find()) {
            double lat = Integer.parseInt(m.group(2)) + Double.parseDouble(m.group(3).replace(',', '.')) / 60;
            double lon = Integer.parseInt(m.group(5)) + Double.parseDouble(m.group(6).replace(',', '.')) / 60;
            return new double[]{m.group(1).equals("S") ? -lat : lat, m.group(4).equals("W") ? -lon : lon};
        }
        JSONObject place = find(places, "name", center.trim());
        return place == null ? null : new double[]{place.getDouble("latitude"), place.getDouble("longitude")};
    }

    private static double distance(double[] from, double lat, double lon) {
        double dLat = Math.toRadians(lat - from[0]);
        double dLon = Math.toRadians(lon - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** What a search lists of a cache; found is the signed-in user's. */
    private JSONObject summary(JSONObject cache, String me) throws JSONException {
        JSONObject summary = new JSONObject();
        for (String key : new String[]{"gccode", "title", "latitude", "longitude", "type", "size", "difficulty",
                "terrain", "favorites"}) {
            summary.put(key, cache.get(key));
        }
        return summary.put("bugs", list(cache, "trackables").length()).put("found", hasFound(user(me), cache.getString("gccode")));
    }

    private static JSONArray list(JSONObject cache, String key) {
        JSONArray list = cache.optJSONArray(key);
        return list == null ? new JSONArray() : list;
    }

    /** The cache's logs from the data and the posted ones, newest first, dates as /Date(ms+hhmm)/. */
    private JSONArray logs(String code) throws JSONException {
        List<Object[]> all = new ArrayList<>();
        JSONArray stored = list(cache(code), "logs");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject log = stored.getJSONObject(i);
            OffsetDateTime time = OffsetDateTime.parse(log.getString("time"));
            int minutes = time.getOffset().getTotalSeconds() / 60;
            all.add(new Object[]{time.toInstant().toEpochMilli(),
                    String.format("%s%02d%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60),
                    log.getString("user"), log.getString("action"), log.getString("text")});
        }
        for (JSONObject log : postedLogs()) {
            if (log.getString("gccode").equalsIgnoreCase(code)) {
                all.add(new Object[]{Long.parseLong(log.getString("utctime")) * 1000, "+0000", log.getString("user"),
                        log.getString("action"), log.optString("message")});
            }
        }
        all.sort(Comparator.comparingLong(log -> -(Long) log[0]));
        JSONArray logs = new JSONArray();
        for (Object[] log : all) {
            logs.put(new JSONObject().put("date", "/Date(" + log[0] + log[1] + ")/").put("user", log[2])
                    .put("action", log[3]).put("text", log[4]));
        }
        return logs;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static JSONObject ok(Object result) throws JSONException {
        return status(0).put("result", result);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** The query's and the form body's parameters. */
    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int equals = part.indexOf('=');
            if (equals > 0) {
                parameters.put(URLDecoder.decode(part.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(part.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// Stand-in for the app's weather API server, for running the app on this machine.
// Serves /api/ (url_base_api and url_base_gdal) and /web/ (url_base_web) from the JSON files in stubs/data.
package standin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    public final Map<String, Object> data = new HashMap<>();
    final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final AtomicInteger ids = new AtomicInteger();
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Forecast fc = new Forecast(this);
    final Warnings wn = new Warnings(this);
    final HttpServer http;

    ApiServer(int port, Path dir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path f : files) {
                String s = Files.readString(f).trim();
                data.put(f.getFileName().toString().replace(".json", ""), s.startsWith("[") ? new JSONArray(s) : new JSONObject(s));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static ApiServer start(int port) throws IOException { return new ApiServer(port, Path.of("stubs", "data")); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in API server on http://localhost:" + start(18080).port() + "/");
    }

    String base() { return "http://localhost:" + port(); }

    public JSONObject obj(String name) { return (JSONObject) data.get(name); }

    JSONArray arr(String name) { return (JSONArray) data.get(name); }

    List<JSONObject> places() {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < arr("places").length(); i++) l.add(arr("places").optJSONObject(i));
        return l;
    }

    static double km(JSONObject p, double lat, double lon) {
        double dx = (p.optDouble("lon") - lon) * Math.cos(Math.toRadians(lat)), dy = p.optDouble("lat") - lat;
        return 111.2 * Math.hypot(dx, dy);
    }

    JSONObject nearest(double lat, double lon) {
        return places().stream().min(Comparator.comparingDouble(p -> km(p, lat, lon))).get();
    }

    static boolean m(List<String> s, String... p) {
        if (s.size() != p.length) return false;
        for (int i = 0; i < p.length; i++) if (p[i] != null && !p[i].equals(s.get(i))) return false;
        return true;
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            throw new Fail(400, "not a number: " + v);
        }
    }

    static byte[] png(BufferedImage im) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }

    void handle(HttpExchange x) {
        try (x) {
            int code = 200;
            Object r;
            try {
                r = route(x);
                if (r == null) throw new Fail(404, "not found");
                if (!(r instanceof byte[] || r instanceof String || x.getRequestURI().getPath().matches(".*/(regions|types)/?"))) r = bcm(r);
            } catch (Fail f) {
                code = f.code;
                r = new JSONObject().put("error", f.getMessage());
            } catch (Exception e) {
                code = 500;
                r = new JSONObject().put("error", String.valueOf(e));
            }
            byte[] b = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/png"
                    : r instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            x.sendResponseHeaders(code, b.length);
            x.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Object bcm(Object r) throws JSONException {
        JSONObject b = obj("messages").getJSONObject("broadcast");
        if (!b.optBoolean("active")) return r;
        r = r instanceof JSONArray ? new JSONArray(r.toString()) : new JSONObject(r.toString());
        JSONObject o = r instanceof JSONArray ? ((JSONArray) r).optJSONObject(0) : (JSONObject) r;
        if (o != null) o.put("active", "1").put("message", b.getString("message"));
        return r;
    }

    Object route(HttpExchange x) throws Exception {
        java.net.URI u = x.getRequestURI();
        List<String> s = new ArrayList<>();
        for (String p : ((u.getScheme() == null && u.getRawAuthority() != null ? "/" + u.getRawAuthority() : "") + u.getRawPath()).split("/"))
            if (!p.isEmpty()) s.add(URLDecoder.decode(p.replace("+", "%2B"), UTF_8));
        Map<String, String> q = new HashMap<>();
        String raw = u.getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        JSONObject body = null;
        if (x.getRequestMethod().equals("POST")) try {
            body = new JSONObject(new String(x.getRequestBody().readAllBytes(), UTF_8));
        } catch (JSONException e) {
            throw new Fail(400, "body is not a JSON object");
        }
        if (s.isEmpty()) return null;
        String top = s.remove(0);
        if (top.equals("web")) return fc.web(s);
        return top.equals("api") && !s.isEmpty() ? api(s, q, body) : null;
    }

    Object api(List<String> s, Map<String, String> q, JSONObject body) throws Exception {
        if (s.get(0).equals("maps")) return fc.maps(s);
        if (m(s, "content")) return content();
        if (m(s, "location")) return search("");
        if (m(s, "location", "reverse", null, null)) return reverse(num(s.get(2)), num(s.get(3)));
        if (m(s, "location", null)) return search(s.get(1));
        if (m(s, "weather", "short", null)) return fc.current(s.get(2));
        if (m(s, "weather", "national")) return fc.national();
        if (m(s, "weather", "regional", null)) return fc.regional(s.get(2));
        if (m(s, "weather", "details", null, null, null)) return fc.details(nearest(num(s.get(2)), num(s.get(3))), day(s.get(4)));
        if (m(s, "weather", "daily", null, null, null)) return fc.daily(nearest(num(s.get(2)), num(s.get(3))), (int) num(s.get(4)));
        if (m(s, "v4", "outlook")) return fc.outlook(nearest(num(q.get("lat")), num(q.get("lng"))));
        if (m(s, "v4", "meteogram")) return fc.meteogram(nearest(num(q.get("lat")), num(q.get("lng"))), day(String.valueOf(q.get("date"))));
        if (m(s, "farming")) return fc.farming(false);
        if (m(s, "farming", "short")) return fc.farming(true);
        if (m(s, "seaarea")) return fc.seaArea(false);
        if (m(s, "seaarea", "short")) return fc.seaArea(true);
        if (m(s, "v2", "seaarea", "inland-lakes")) return fc.lakes();
        if (m(s, "v2", "seaarea", "crossings")) return fc.crossings();
        if (m(s, "v2", "seaarea", "coastal")) return fc.coastal();
        if (m(s, "v3", "warnings")) return wn.list(null);
        if (m(s, "v3", "warnings", "daily")) return wn.daily();
        if (m(s, "v3", "warnings", "map") || m(s, "warnings", "v3", "map")) return wn.map(null);
        if (m(s, "v3", "warnings", "map", null)) return wn.map(day(s.get(3)));
        if (m(s, "v3", "warnings", null)) return wn.list(day(s.get(2)));
        if (m(s, "v2", "warnings", "regions")) return obj("notifications").getJSONObject("regions");
        if (m(s, "warnings", "types")) return obj("notifications").getJSONObject("types");
        if (m(s, "warnings", "user", "register")) return register(post(body));
        if (m(s, "warnings", "user", "login")) return login(post(body));
        if (m(s, "warnings", "user", "subscriptions")) return subscriptions(q, body);
        return null;
    }

    static JSONObject post(JSONObject body) {
        if (body == null) throw new Fail(405, "use POST");
        return body;
    }

    static int day(String t) {
        t = t.toLowerCase(Locale.ROOT);
        if (t.equals("today") || t.equals("null")) return 0;
        if (t.equals("tomorrow")) return 1;
        for (int i = 0; i < 7; i++) if (Forecast.fmt(Forecast.today().plusDays(i), "EEEE").equalsIgnoreCase(t)) return i;
        try {
            return t.contains("-") ? (int) Forecast.today().until(java.time.LocalDate.parse(t), java.time.temporal.ChronoUnit.DAYS) : Integer.parseInt(t);
        } catch (RuntimeException e) {
            throw new Fail(404, "unknown day: " + t);
        }
    }

    JSONArray content() throws JSONException {
        JSONObject c = obj("content");
        JSONArray a = new JSONArray();
        for (Iterator<String> it = c.keys(); it.hasNext(); ) {
            String t = it.next();
            a.put(new JSONObject().put("id", a.length() + 1).put("title", t).put("content", c.getString(t))
                    .put("slug", t.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-")));
        }
        return a;
    }

    JSONArray search(String text) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : places()) {
            String n = p.getString("name");
            if (!n.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) continue;
            a.put(new JSONObject().put("id", p.getString("id")).put("LocationName", n).put("name", n + ", Co. " + p.getString("county"))
                    .put("province", p.getString("province")).put("County", p.getString("county"))
                    .put("lat", p.getString("lat")).put("lon", p.getString("lon")));
        }
        return a;
    }

    JSONObject reverse(double lat, double lon) throws JSONException {
        JSONObject p = nearest(lat, lon), d = places().get(0);
        if (km(p, lat, lon) > 100) return new JSONObject().put("city", "NO LOCATION SELECTED").put("province", d.getString("province")).put("county", d.getString("county"));
        return new JSONObject().put("city", p.getString("name")).put("province", p.getString("province")).put("county", p.getString("county"));
    }

    JSONObject register(JSONObject b) throws JSONException {
        String email = b.optString("email"), pw = b.optString("password");
        if (!email.contains("@") || pw.isEmpty()) throw new Fail(400, "email and password required");
        String id = String.valueOf(ids.incrementAndGet());
        if (users.putIfAbsent(email, new JSONObject().put("id", id).put("password", pw).put("subscriptions", new JSONArray())) != null)
            throw new Fail(409, "already registered");
        return new JSONObject().put("id", id).put("email", email);
    }

    JSONObject login(JSONObject b) throws JSONException {
        String email = b.optString("email");
        JSONObject u = users.get(email);
        if (u == null || !u.getString("password").equals(b.optString("password"))) throw new Fail(401, "wrong email or password");
        u.put("push", b.optString("token"));
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, email);
        return new JSONObject().put("token", token);
    }

    Object subscriptions(Map<String, String> q, JSONObject body) throws JSONException {
        String email = sessions.get(String.valueOf(body == null ? q.get("token") : body.optString("token")));
        if (email == null) throw new Fail(403, "unknown token");
        JSONObject u = users.get(email);
        if (body == null) return u.getJSONArray("subscriptions");
        JSONObject n = obj("notifications");
        List<String> regions = values(n.getJSONObject("regions")), types = values(n.getJSONObject("types"));
        types.add("All");
        JSONArray in = body.optJSONArray("subscriptions"), out = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject it = in.optJSONObject(i);
            if (it == null) continue;
            Object r = it.opt("regions");
            String region = r instanceof JSONArray ? ((JSONArray) r).optString(0) : String.valueOf(r), level = it.optString("level");
            level = level.isEmpty() ? "" : level.substring(0, 1).toUpperCase(Locale.ROOT) + level.substring(1).toLowerCase(Locale.ROOT);
            if (regions.contains(region) && types.contains(it.optString("warningType")) && List.of("Yellow", "Orange", "Red").contains(level))
                out.put(new JSONObject().put("channel", it.optString("channel", "PushNotification")).put("level", level)
                        .put("regions", new JSONArray().put(region)).put("warningType", it.getString("warningType")));
        }
        u.put("subscriptions", out);
        return new JSONObject().put("status", "ok").put("count", out.length());
    }

    static List<String> values(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) l.add(o.optString(it.next()));
        return l;
    }
}

// Stand-in for the app's weather API server, for running the app on this machine.
// Warning replies and warning map images, computed from warnings.json and advisories.json (validity as day offsets from today).
package standin.api;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;
import static standin.api.Forecast.fmt;
import static standin.api.Forecast.today;

class Warnings {
    static final List<String> LEVELS = List.of("green", "yellow", "orange", "red");
    static final int[] COLOURS = {0x4CAF50, 0xFFEB3B, 0xFF9800, 0xF44336};
    static final String TIME = "HH:mm EEEE dd/MM/yyyy";
    final ApiServer s;

    Warnings(ApiServer s) { this.s = s; }

    static LocalDateTime at(JSONObject w, String key) throws Exception {
        JSONArray a = w.getJSONArray(key);
        return today().plusDays(a.getInt(0)).atTime(LocalTime.parse(a.getString(1)));
    }

    static LocalDateTime issued(JSONObject w) throws Exception {
        LocalDateTime t = at(w, "from").minusHours(12), n = Forecast.now().truncatedTo(ChronoUnit.HOURS);
        return t.isBefore(n) ? t : n;
    }

    static LocalDateTime[] window(Integer d) {
        return d == null ? new LocalDateTime[]{Forecast.now(), LocalDateTime.MAX} : new LocalDateTime[]{today().plusDays(d).atStartOfDay(), today().plusDays(d + 1).atStartOfDay()};
    }

    List<JSONObject> in(LocalDateTime[] t) throws Exception { return in(t, "warnings"); }

    List<JSONObject> in(LocalDateTime[] t, String file) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray all = s.arr(file);
        for (int i = 0; i < all.length(); i++) {
            JSONObject w = all.getJSONObject(i);
            if (at(w, "from").isBefore(t[1]) && at(w, "to").isAfter(t[0])) l.add(w);
        }
        return l;
    }

    static int rank(JSONObject w) { return Math.max(0, LEVELS.indexOf(w.optString("level").toLowerCase(Locale.ROOT))); }

    static boolean smallCraft(JSONObject w) { return w.optString("type").equals("small-craft"); }

    static String highest(List<JSONObject> ws, String category, String county) throws Exception {
        int r = 0;
        for (JSONObject w : ws)
            if (w.getString("category").equals(category) && !w.optBoolean("ni") && (county == null || w.getJSONArray("regions").toString().toLowerCase(Locale.ROOT).contains("\"" + county.toLowerCase(Locale.ROOT) + "\"")))
                r = Math.max(r, rank(w));
        return LEVELS.get(r);
    }

    String placeLevel(String county, LocalDateTime a, LocalDateTime b) throws Exception {
        return highest(in(new LocalDateTime[]{a, b}), "weather", county);
    }

    boolean smallCraftOnly(Integer d) throws Exception {
        List<JSONObject> marine = new ArrayList<>();
        for (JSONObject w : in(window(d))) if (w.getString("category").equals("marine")) marine.add(w);
        return !marine.isEmpty() && marine.stream().allMatch(Warnings::smallCraft);
    }

    JSONObject item(JSONObject w) throws Exception {
        LocalDateTime from = at(w, "from"), to = at(w, "to"), iss = issued(w), upd = w.has("updated") ? at(w, "updated") : iss;
        boolean ni = w.optBoolean("ni");
        String cat = w.getString("category"), type = w.getString("type");
        return new JSONObject().put("id", w.getString("id")).put("capId", "standin." + w.getString("id")).put("type", type).put("typeType", type)
                .put("warningType", ni ? "northern-ireland" : cat.equals("weather") ? "national" : cat)
                .put("severity", List.of("Minor", "Moderate", "Severe", "Extreme").get(rank(w))).put("certainty", "Likely").put("status", "Warning")
                .put("level", w.getString("level")).put("headline", w.getString("headline")).put("description", w.getString("description")).put("text", w.getString("description"))
                .put("issuedAt", fmt(iss, TIME)).put("formattedIssuedAt", fmt(iss, TIME)).put("updatedAt", fmt(upd, TIME))
                .put("validFrom", fmt(from, TIME)).put("validUntil", fmt(to, TIME))
                .put("issued", iss.toString()).put("updated", upd.toString()).put("onset", from.toString()).put("expiry", to.toString())
                .put("isNI", ni).put("warningSource", w.optString("source")).put("regions", w.getJSONArray("regions"));
    }

    JSONObject list(Integer d) throws Exception {
        List<JSONObject> ws = in(window(d));
        String wk = d == null ? "national" : "weather";
        JSONObject o = new JSONObject();
        for (String k : new String[]{wk, "northern_ireland", "marine", "environmental"}) o.put(k, new JSONArray());
        for (JSONObject w : ws) {
            String cat = w.getString("category");
            o.getJSONArray(w.optBoolean("ni") ? "northern_ireland" : cat.equals("weather") ? wk : cat).put(item(w));
        }
        String hw = highest(ws, "weather", null);
        o.put("highestNational", hw).put("highestWeather", hw).put("highestMarine", highest(ws, "marine", null))
                .put("highestEnvironmental", highest(ws, "environmental", null)).put("smallCraftWarningsOnly", String.valueOf(smallCraftOnly(d)));
        JSONArray adv = new JSONArray();
        for (JSONObject a : in(window(d), "advisories"))
            adv.put(new JSONObject().put("headline", a.getString("headline")).put("description", a.getString("description")).put("onset", at(a, "from").toString())
                    .put("issuedAt", fmt(issued(a), TIME)).put("validFrom", fmt(at(a, "from"), TIME)).put("validUntil", fmt(at(a, "to"), TIME)).put("warningSource", a.optString("source")));
        o.put("advisories", adv).put("advisoriesIssued", String.valueOf(adv.length() > 0));
        if (d == null) {
            LocalDateTime n = Forecast.now();
            o.put("homepage", new JSONObject().put("maps", "FORECAST MAPS - RADAR AT " + fmt(n.withMinute(n.getMinute() / 15 * 15), "HH:mm")))
                    .put("manual", s.obj("messages").getJSONObject("manual")).put("map", s.obj("messages").getJSONObject("map"));
        }
        return new JSONObject().put("warnings", o);
    }

    JSONObject daily() throws Exception {
        JSONObject r = new JSONObject().put("fsd", s.base() + "/web/warnings");
        for (int d = 0; d < 7; d++) {
            List<JSONObject> ws = in(window(d));
            ws.removeIf(w -> w.optBoolean("ni"));
            String top = LEVELS.get(ws.stream().mapToInt(Warnings::rank).max().orElse(0));
            if (!ws.isEmpty() && ws.stream().allMatch(Warnings::smallCraft)) top = "small-craft";
            if (ws.isEmpty() && !in(window(d), "advisories").isEmpty()) top = "advisory";
            r.put(d == 0 ? "today" : d == 1 ? "tomorrow" : fmt(today().plusDays(d), "EEEE").toLowerCase(Locale.ROOT),
                    new JSONObject().put("warnings", new JSONObject().put("highestOverall", top)));
        }
        return r;
    }

    JSONObject marineGroups() throws Exception {
        JSONObject g = new JSONObject().put("Small Craft", new JSONArray()).put("National", new JSONArray()).put("Gale", new JSONArray());
        for (JSONObject w : in(window(null))) {
            String cat = w.getString("category");
            if (w.optBoolean("ni") || cat.equals("environmental")) continue;
            g.getJSONArray(cat.equals("weather") ? "National" : smallCraft(w) ? "Small Craft" : "Gale").put(new JSONObject().put("name", w.getString("headline"))
                    .put("text", w.getString("description")).put("issueTime", fmt(issued(w), TIME)).put("maxAwarenessLevel", w.getString("level")));
        }
        return g;
    }

    JSONObject map(Integer d) throws Exception {
        List<JSONObject> ws = in(window(d));
        BufferedImage im = new BufferedImage(200, 240, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0xCFE3F5));
        g.fillRect(0, 0, 200, 240);
        g.setColor(new Color(COLOURS[LEVELS.indexOf(highest(ws, "marine", null))]));
        g.setStroke(new BasicStroke(8));
        g.drawRect(4, 4, 192, 232);
        for (JSONObject p : s.places()) {
            g.setColor(new Color(COLOURS[LEVELS.indexOf(highest(ws, "weather", p.getString("county")))]));
            g.fillOval((int) ((p.getDouble("lon") + 10.8) / 5.6 * 200) - 14, (int) ((55.6 - p.getDouble("lat")) / 4.4 * 240) - 14, 28, 28);
        }
        g.dispose();
        return new JSONObject().put("imageData", "data:image/png;base64," + Base64.getEncoder().encodeToString(ApiServer.png(im)));
    }
}

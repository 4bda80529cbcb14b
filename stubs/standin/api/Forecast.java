// Stand-in for the app's weather API server, for running the app on this machine.
// Forecasts, observations, marine, farming and map replies, computed from places.json (days by offset from today).
package standin.api;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.json.JSONArray;
import org.json.JSONObject;
import static standin.api.ApiServer.m;

class Forecast {
    static final String[] DIR = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    static final String[] DIRW = {"northerly", "northeasterly", "easterly", "southeasterly", "southerly", "southwesterly", "westerly", "northwesterly"};
    final ApiServer s;

    Forecast(ApiServer s) { this.s = s; }

    static LocalDateTime now() { return LocalDateTime.now(); }

    static LocalDate today() { return LocalDate.now(); }

    static String fmt(TemporalAccessor t, String p) { return DateTimeFormatter.ofPattern(p, Locale.ENGLISH).format(t); }

    static String band(double v, double[] lim, String... out) {
        int i = 0;
        while (i < lim.length && v >= lim[i]) i++;
        return out[i];
    }

    static int compass(double deg) { return Math.floorMod(Math.round(deg / 45), 8); }

    static int force(double kph) { return (int) Arrays.stream(new int[]{1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118}).filter(t -> kph >= t).count(); }

    static String tclass(double t) { return band(t, new double[]{5, 15, 22}, "blue", "yellow", "orange", "red"); }

    static String vis(double mm) { return band(mm, new double[]{1, 5}, "good", "good, occasionally moderate", "moderate or poor"); }

    static double r1(double v) { return Math.round(v * 10) / 10.0; }

    static double[] sun(LocalDate d) {
        double c = Math.cos(2 * Math.PI * (d.getDayOfYear() + 10) / 365.25);
        return new double[]{6.85 + 1.85 * c, 19.05 - 2.9 * c};
    }

    static boolean daylight(LocalDateTime t) {
        double[] sn = sun(t.toLocalDate());
        double h = t.getHour() + t.getMinute() / 60.0;
        return h >= sn[0] && h < sn[1];
    }

    static LocalDateTime issued() { return today().atTime(now().getHour() / 6 * 6, 0); }

    String desc(int sym) { return s.obj("symbols").optString(String.valueOf(sym), "Mixed"); }

    static String icon(int sym, boolean day) { return String.format("%02d%s", sym, day ? "d" : "n"); }

    static JSONArray days(JSONObject p, int d) throws Exception {
        JSONArray a = p.getJSONArray("days");
        if (d < 0 || d >= a.length()) throw new ApiServer.Fail(404, "no forecast for day " + d);
        return a.getJSONArray(d);
    }

    record Hr(int sym, boolean day, double t, int dir, int kph, double rain, int hum, double hpa) {
        double feels() { return t <= 10 && kph > 4.8 ? 13.12 + .6215 * t - 11.37 * Math.pow(kph, .16) + .3965 * t * Math.pow(kph, .16) : t; }
    }

    static Hr hr(JSONObject p, int d, int h) throws Exception {
        JSONArray a = days(p, d);
        double mn = a.getDouble(1), mx = a.getDouble(2), c = .5 - .5 * Math.cos(Math.PI * (h - 3) / 12);
        double rain = Math.round(a.getDouble(5) * Math.max(0, Math.sin(h * .7 + d)) / .76) / 10.0;
        int sym = a.getInt(0);
        if (sym >= 5 && sym != 15 && rain == 0) sym = 3;
        return new Hr(sym, daylight(today().plusDays(d).atTime(h, 30)), r1(mn + (mx - mn) * c), a.getInt(3), (int) Math.round(a.getInt(4) * (.8 + .4 * c)),
                rain, (int) Math.min(100, 95 - 25 * c + (rain > 0 ? 5 : 0)), r1(1024 - a.getInt(4) / 3.0 - a.getDouble(5) / 2 + c));
    }

    String level(JSONObject p, int d, int h0, int h1) throws Exception {
        LocalDate day = today().plusDays(d);
        return s.wn.placeLevel(p.getString("county"), day.atTime(h0, 0), day.atTime(0, 0).plusHours(h1));
    }

    static String cap(String v) { return v.substring(0, 1).toUpperCase(Locale.ROOT) + v.substring(1); }

    class Sum {
        int lo = 99, hi = -99, nlo = 99, nhi = -99, sym;
        double kph, maxKph, rain, x, y;

        Sum(List<JSONObject> ps, int d) throws Exception {
            Map<Integer, Integer> count = new HashMap<>();
            for (JSONObject p : ps) {
                JSONArray a = days(p, d);
                nlo = Math.min(nlo, a.getInt(1));
                nhi = Math.max(nhi, a.getInt(1));
                lo = Math.min(lo, a.getInt(2));
                hi = Math.max(hi, a.getInt(2));
                count.merge(a.getInt(0), 1, Integer::sum);
                kph += a.getDouble(4) / ps.size();
                maxKph = Math.max(maxKph, a.getDouble(4));
                rain += a.getDouble(5) / ps.size();
                x += Math.sin(Math.toRadians(a.getInt(3)));
                y += Math.cos(Math.toRadians(a.getInt(3)));
            }
            sym = Collections.max(count.entrySet(), Map.Entry.comparingByValue()).getKey();
        }

        String dir() { return DIRW[compass(Math.toDegrees(Math.atan2(x, y)))]; }

        String winds() { return band(kph, new double[]{12, 29, 50}, "light", "moderate", "fresh", "strong") + " " + dir() + " winds"; }

        String day() { return desc(sym) + " in most areas. Highest temperatures of " + lo + " to " + hi + " degrees in " + winds() + "."; }

        String night() { return desc(sym) + " at times. Lowest temperatures of " + nlo + " to " + nhi + " degrees with " + winds() + "."; }

        String sea() {
            int f0 = force(kph), f1 = force(maxKph);
            return "Wind " + dir() + " force " + f0 + (f1 > f0 ? " to " + f1 : "") + ". " + desc(sym) + ". Visibility " + vis(rain) + ".";
        }
    }

    List<JSONObject> in(String province) {
        List<JSONObject> l = s.places().stream().filter(p -> province == null || p.optString("province").equalsIgnoreCase(province)).collect(Collectors.toList());
        if (l.isEmpty()) throw new ApiServer.Fail(404, "unknown province " + province);
        return l;
    }

    JSONObject panel(String title, int d, String text) throws Exception {
        return new JSONObject().put("title", title).put("text", text).put("date", fmt(today().plusDays(d), "EEEE d MMMM"));
    }

    JSONObject panels(List<JSONObject> ps) throws Exception {
        Sum s0 = new Sum(ps, 0), s1 = new Sum(ps, 1);
        StringBuilder out = new StringBuilder();
        for (int d = 2; d < 5; d++) {
            Sum sd = new Sum(ps, d);
            out.append(fmt(today().plusDays(d), "EEEE")).append(": ").append(desc(sd.sym)).append(", highs of ").append(sd.lo).append(" to ").append(sd.hi).append(" degrees. ");
        }
        JSONObject f = new JSONObject().put("today", panel("Today", 0, s0.day())).put("tonight", panel("Tonight", 0, s0.night()))
                .put("tomorrow", panel("Tomorrow", 1, s1.day())).put("outlook", panel("Outlook", 2, out.toString().trim()));
        return new JSONObject().put("forecastText", new JSONObject().put("forecastPanels", f)).put("issuedAt", fmt(issued(), "HH:mm EEEE d MMMM"));
    }

    JSONObject national() throws Exception { return panels(in(null)); }

    JSONObject regional(String province) throws Exception {
        List<JSONObject> ps = in(province);
        JSONObject r = panels(ps);
        Sum s0 = new Sum(ps, 0);
        int month = today().getMonthValue();
        long uv = Math.max(1, Math.round(8 * Math.cos(2 * Math.PI * (today().getDayOfYear() - 172) / 365.25) * (s0.sym <= 2 ? 1 : s0.sym <= 4 ? .7 : .4)));
        r.getJSONObject("forecastText").getJSONObject("forecastPanels").put("uv", new JSONObject().put("title", "Solar UV Index")
                .put("text", "UV index " + uv + " (" + band(uv, new double[]{3, 6}, "low", "moderate", "high") + ")"));
        String pollen = month >= 5 && month <= 7 ? (s0.rain < 1 ? "high" : "moderate") : month == 4 || month == 8 ? "moderate" : "low";
        return r.put("grassPollen", "Grass pollen levels will be <b>" + pollen + "</b> today.");
    }

    JSONObject current(String county) throws Exception {
        JSONObject obs = s.obj("observations"), o = null;
        for (Iterator<String> it = obs.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equalsIgnoreCase(county.trim())) o = obs.getJSONObject(k);
        }
        if (o == null) throw new ApiServer.Fail(404, "no observations for " + county);
        double t = o.getDouble("temperature");
        int sym = o.getInt("symbol"), dir = o.getInt("windDirection");
        JSONObject r = new JSONObject().put("temperature", String.valueOf(t)).put("symbol", icon(sym, daylight(now())))
                .put("weatherDescription", desc(sym)).put("weather", desc(sym)).put("windDirection", String.valueOf(dir))
                .put("canonicalWindDirection", DIR[compass(dir)]).put("time", fmt(now(), "HH:00"))
                .put("temperatureClass", tclass(t)).put("temperature-class", tclass(t));
        for (String k : new String[]{"windSpeed", "windGust", "humidity", "rainfall", "pressure", "station"}) r.put(k, o.getString(k));
        return r;
    }

    JSONObject outlook(JSONObject p) throws Exception {
        JSONObject o = new JSONObject();
        boolean night = now().getHour() >= 18;
        for (int d = 0; d < 7; d++) {
            JSONArray a = days(p, d);
            String key = d == 0 ? (night ? "Tonight" : "Today") : d == 1 ? "Tomorrow" : fmt(today().plusDays(d), "EEEE");
            o.put(key, new JSONObject().put("forecast", new JSONObject().put("shortName", fmt(today().plusDays(d), "EEE"))
                    .put("formattedMinTemp", a.getInt(1) + "°").put("formattedMaxTemp", a.getInt(2) + "°").put("highest_warning", level(p, d, 0, 24))
                    .put("symbol", new JSONObject().put("@number", String.valueOf(a.getInt(0)))).put("iconType", d == 0 && night ? "n" : "d")));
        }
        return new JSONObject().put("outlook", o);
    }

    JSONObject meteogram(JSONObject p, int d) throws Exception {
        days(p, d);
        int step = d < 3 ? 1 : 3, h0 = d == 0 ? now().getHour() / step * step : 0;
        double[] sn = sun(today().plusDays(d));
        JSONArray m = new JSONArray();
        boolean gusts = false;
        for (int h = h0; h < 24; h += step) {
            Hr r = hr(p, d, h);
            String hum = String.valueOf(r.hum);
            JSONObject e = new JSONObject().put("htmlTime", String.format("%02d:00", h)).put("appTime", fmt(today().plusDays(d), "EEEE d MMMM"))
                    .put("highest_warning", level(p, d, h, h + step)).put("sun", h == (int) sn[0] / step * step ? "rise" : h == (int) sn[1] / step * step ? "set" : "")
                    .put("symbol", new JSONObject().put("@number", String.valueOf(r.sym)).put("description", desc(r.sym))).put("iconType", r.day ? "d" : "n")
                    .put("precipitation", new JSONObject().put("@value", String.valueOf(r.rain)).put("@probability", String.valueOf(Math.min(95, Math.round(r.rain > 0 ? 40 + r.rain * 20 : 10))))
                            .put("@icon", band(r.rain, new double[]{.05, .5, 2}, "0", "1", "2", "3")).put("percentage", String.valueOf(Math.min(100, Math.round(r.rain * 25)))))
                    .put("windSpeed", new JSONObject().put("kph", String.valueOf(r.kph))).put("windDirection", new JSONObject().put("@deg", r.dir + ".0"))
                    .put("temperature", new JSONObject().put("@value", String.valueOf(r.t)))
                    .put("temp_colour", band(r.t, new double[]{0, 5, 10, 15, 20}, "#a0c0ff", "#c8e0ff", "#e0f4d0", "#ffffb9", "#ffd080", "#ff9060"))
                    .put("feels_like", Math.round(r.feels())).put("humidity", new JSONObject().put("@value", hum).put("hex", band(r.hum, new double[]{60, 80}, "#fff0c0", "#d0e8ff", "#a0c0ff")))
                    .put("dewpointTemperature", new JSONObject().put("@value", String.valueOf(r1(r.t - (100 - r.hum) / 5.0))))
                    .put("pressure", new JSONObject().put("@value", String.valueOf(r.hpa)));
            // gusts are given only where they run well above the mean wind
            if (r.kph >= 10) e.put("windGust", new JSONObject().put("formatted", String.valueOf(r.kph * 3 / 2)));
            gusts |= r.kph >= 10;
            m.put(e);
        }
        return new JSONObject().put("has_any_wind_gust", gusts).put("merged_forecast", m);
    }

    JSONArray details(JSONObject p, int d) throws Exception {
        JSONArray out = new JSONArray();
        for (int h = 0; h < 24; h++) {
            Hr r = hr(p, d, h);
            out.put(new JSONObject().put("shortDayName", fmt(today().plusDays(d), "EEE")).put("htmlDate", fmt(today().plusDays(d), "dd MMM"))
                    .put("time", String.format("%02d:00", h)).put("weatherNumber", icon(r.sym, r.day)).put("weatherDescription", desc(r.sym))
                    .put("temperature", String.valueOf(Math.round(r.t))).put("wind-direction", String.valueOf(r.dir)).put("wind-speed", String.valueOf(r.kph))
                    .put("temperature-class", tclass(r.t)).put("warnings", new JSONObject().put("level", cap(level(p, d, h, h + 1)))).put("rainfall", String.valueOf(r.rain)));
        }
        return out;
    }

    JSONArray daily(JSONObject p, int n) throws Exception {
        JSONArray out = new JSONArray();
        for (int d = 0; d < n; d++) {
            JSONArray a = days(p, d);
            LocalDate t = today().plusDays(d);
            out.put(new JSONObject().put("day", d == 0 ? "Today" : d == 1 ? "Tomorrow" : fmt(t, "EEEE")).put("shortDayName", fmt(t, "EEE"))
                    .put("weatherNumber", icon(a.getInt(0), true)).put("temperature", String.valueOf(a.getInt(2))).put("wind-direction", String.valueOf(a.getInt(3)))
                    .put("wind-speed", String.valueOf(a.getInt(4))).put("htmlDate", fmt(t, "dd MMM")).put("date", t.toString())
                    .put("temperature-class", tclass(a.getInt(2))).put("warnings", new JSONObject().put("level", cap(level(p, d, 0, 24)))));
        }
        return out;
    }

    String dayList(List<Sum> week, java.util.function.Predicate<Sum> ok, String yes, String no) {
        String l = IntStream.range(0, week.size()).filter(d -> ok.test(week.get(d))).mapToObj(d -> fmt(today().plusDays(d), "EEEE")).collect(Collectors.joining(", "));
        return l.isEmpty() ? no : yes + l + ".";
    }

    JSONObject farming(boolean brief) throws Exception {
        List<JSONObject> ps = in(null);
        List<Sum> week = new ArrayList<>();
        for (int d = 0; d < 7; d++) week.add(new Sum(ps, d));
        double total = week.stream().mapToDouble(w -> w.rain).sum();
        String rain = "Rainfall totals over the next seven days will average " + Math.round(total) + " mm, with most on " + fmt(today().plusDays(
                IntStream.range(0, 7).boxed().max(Comparator.comparingDouble(d -> week.get(d).rain)).get()), "EEEE") + ".";
        String drying = dayList(week, w -> w.rain < 1, "Good drying on ", "Drying conditions will be poor all week.");
        JSONObject r = new JSONObject().put("date", "Issued " + fmt(issued(), "EEEE d MMMM yyyy"));
        if (brief) return r.put("forecast", rain + " " + drying);
        long humid = week.stream().filter(w -> w.rain >= .5 && w.hi >= 12).count();
        return r.put("rain", rain).put("dryingConditions", drying)
                .put("temperature", "Daytime highs of " + week.stream().mapToInt(w -> w.lo).min().getAsInt() + " to " + week.stream().mapToInt(w -> w.hi).max().getAsInt()
                        + " degrees; night-time lows of " + week.stream().mapToInt(w -> w.nlo).min().getAsInt() + " to " + week.stream().mapToInt(w -> w.nhi).max().getAsInt() + " degrees.")
                .put("sunshine", dayList(week, w -> w.sym <= 3, "Best of the sunshine on ", "Sunshine will be limited."))
                .put("spraying", dayList(week, w -> w.rain < 1 && w.kph < 20, "Spraying opportunities on ", "Few spraying opportunities this week."))
                .put("fieldConditions", band(total, new double[]{10, 25}, "Ground conditions will be good.", "Soils will stay moist; ground conditions fair.", "Soils will become saturated in many areas."))
                .put("blight", "<p>Blight risk: <b>" + band(humid, new double[]{1, 3}, "low", "moderate", "high") + "</b> (" + humid + " of the next 7 days favour blight). See the <a href=\"" + s.base() + "/web/forecasts/blight\">blight forecast</a>.</p>");
    }

    JSONArray marine(String key) throws Exception { return s.obj("marine").getJSONArray(key); }

    JSONObject seaArea(boolean brief) throws Exception {
        List<JSONObject> ps = in(null);
        LocalDateTime iss = issued();
        String until = fmt(iss.plusHours(24), "HH:mm EEE d MMM");
        if (brief) return new JSONObject().put("title", "Sea area forecast until " + until).put("forecast", new Sum(ps, 0).sea());
        Sum s0 = new Sum(ps, 0);
        JSONArray reports = new JSONArray();
        for (JSONObject st : points("coastal")) {
            Hr r = hr(st, 0, now().getHour());
            reports.put(new JSONObject().put("area", st.getString("name")).put("wind", DIR[compass(r.dir)] + " " + force(r.kph)).put("weather", desc(r.sym)).put("visibility", vis(r.rain * 24)));
        }
        JSONObject w = s.wn.marineGroups();
        return new JSONObject().put("issued", fmt(iss, "HH:mm EEE d MMM")).put("until", until).put("smallCraftWarningOnly", String.valueOf(s.wn.smallCraftOnly(null)))
                .put("warnings", new JSONObject().put("warnings", w)).put("weatherHeading", "Meteorological situation at " + fmt(iss, "HH:mm"))
                .put("weatherText", s.obj("marine").getString("situation")).put("swellStatus", force(s0.maxKph) >= 6 ? "yes" : "No swell warning")
                .put("swellText", "Swell of 4 to 6 metres on Atlantic coasts.").put("smallCraftWarning", String.valueOf(w.getJSONArray("Small Craft").length() > 0))
                .put("coastalReports", reports).put("outlookHeader", "Outlook ").put("outlookTime", "for 24 hours from " + until).put("outlookText", new Sum(ps, 1).sea());
    }

    List<JSONObject> points(String key) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = marine(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i), p = s.nearest(o.getDouble("lat"), o.getDouble("lon"));
            l.add(new JSONObject(o.toString()).put("days", p.getJSONArray("days")));
        }
        return l;
    }

    JSONObject lakes() throws Exception {
        JSONArray f = new JSONArray();
        for (JSONObject l : points("lakes")) {
            Sum d0 = new Sum(List.of(l), 0), d1 = new Sum(List.of(l), 1);
            f.put(new JSONObject().put("area", l.getString("area")).put("wind", cap(d0.dir()) + " force " + force(d0.kph)).put("weather", desc(d0.sym))
                    .put("visibility", vis(d0.rain)).put("windsOvernight", cap(d0.dir()) + " force " + force(d0.kph * .8)).put("outlook", d1.sea()));
        }
        return new JSONObject().put("date", fmt(issued(), "HH:mm EEEE d MMMM")).put("meteorologicalSituationTitle", "Meteorological situation")
                .put("meteorologicalSituationText", s.obj("marine").getString("situation")).put("smallCraftWarningOnly", String.valueOf(s.wn.smallCraftOnly(null))).put("forecasts", f);
    }

    JSONObject crossings() throws Exception {
        JSONArray f = new JSONArray();
        for (JSONObject c : points("crossings")) f.put(new JSONObject().put("label", c.getString("label")).put("text", new Sum(List.of(c), 0).sea()));
        return new JSONObject().put("date", fmt(issued().plusHours(24), "HH:mm EEEE d MMMM"))
                .put("smallCraftWarningOnly", String.valueOf(s.wn.smallCraftOnly(null))).put("forecasts", f);
    }

    JSONObject coastal() throws Exception {
        JSONArray f = new JSONArray();
        for (JSONObject st : points("coastal")) {
            Hr r = hr(st, 0, now().getHour());
            f.put(new JSONObject().put("label", st.getString("name")).put("text", DIR[compass(r.dir)] + " " + force(r.kph) + ", " + desc(r.sym) + ", visibility " + vis(r.rain * 24) + ", " + Math.round(r.hpa) + " hPa"));
        }
        return new JSONObject().put("smallCraftWarningOnly", String.valueOf(s.wn.smallCraftOnly(null))).put("reportTime", fmt(now(), "HH:00 EEEE d MMMM")).put("reports", f);
    }

    JSONArray frames(String layer, String suffix) throws Exception {
        JSONArray c = s.obj("maps").getJSONArray(layer), out = new JSONArray();
        int step = c.getInt(1);
        LocalDateTime t = today().atStartOfDay().plusMinutes((now().getHour() * 60 + now().getMinute()) / step * step + c.getInt(0));
        for (int i = 0; i < c.getInt(2); i++, t = t.plusMinutes(step))
            out.put(new JSONObject().put("src", fmt(t, "yyyyMMddHHmm") + suffix).put("modifiedTime", String.valueOf(t.atZone(ZoneId.systemDefault()).toEpochSecond()))
                    .put("server", s.base()).put("dayName", fmt(t, "EEEE")).put("mapDate", fmt(t, "dd/MM")).put("mapTime", fmt(t, "HH:mm")));
        return out;
    }

    JSONArray overview() throws Exception {
        JSONArray steps = new JSONArray();
        JSONArray f = frames("overview", "");
        for (int i = 0; i < f.length(); i++) {
            LocalDateTime t = LocalDateTime.parse(f.getJSONObject(i).getString("src"), DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
            JSONArray st = new JSONArray();
            for (JSONObject p : s.places()) {
                Hr r = hr(p, (int) today().until(t.toLocalDate(), java.time.temporal.ChronoUnit.DAYS), t.getHour());
                st.put(new JSONObject().put("name", p.getString("name")).put("lat", p.getString("lat")).put("lng", p.getString("lon")).put("weather", icon(r.sym, r.day))
                        .put("windDirection", String.valueOf(r.dir)).put("windSpeed", String.valueOf(r.kph)).put("temperature", String.valueOf(Math.round(r.t)))
                        .put("temperatureClass", tclass(r.t)).put("dayName", fmt(t, "EEEE")).put("appLocalDate", fmt(t, "dd/MM")).put("appLocalTime", fmt(t, "HH:mm")));
            }
            steps.put(st);
        }
        return steps;
    }

    Object maps(List<String> p) throws Exception {
        if (m(p, "maps", "overview")) return overview();
        if (p.size() < 2 || !s.obj("maps").has(p.get(1)) || p.get(1).equals("overview") || p.get(1).equals("satellite")) return null;
        if (p.size() == 2) return frames(p.get(1), "");
        if (p.size() != 7 || !p.get(2).matches("\\d{12}")) return null;
        int x = (int) ApiServer.num(p.get(3)), y = (int) ApiServer.num(p.get(4)), z = (int) ApiServer.num(p.get(5));
        if (z < 0 || z > 20 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) throw new ApiServer.Fail(404, "no such tile");
        return tile(p.get(1) + p.get(2), x, y, z);
    }

    static byte[] tile(String key, int x, int y, int z) throws Exception {
        BufferedImage im = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        int h = Objects.hash(key, x, y, z);
        g.setColor(new Color(Color.HSBtoRGB(((x + y) % 12 + z) / 24f, .7f, .9f) & 0xFFFFFF | 0x80000000, true));
        g.fillOval(h & 127, h >>> 8 & 127, 64 + (h >>> 16 & 63), 64 + (h >>> 22 & 63));
        g.dispose();
        return ApiServer.png(im);
    }

    Object web(List<String> p) throws Exception {
        if (m(p, "api", "satellites", "ireland", "visible")) return frames("satellite", ".png");
        if (m(p, "images", "satellite", null)) return p.get(2).matches("\\d{12}\\.png") ? tile(p.get(2), 0, 0, 0) : null;
        String path = String.join("/", p);
        for (int i = 0; i < s.arr("web").length(); i++)
            if (s.arr("web").getString(i).equals(path))
                return "<!doctype html><title>Stand-in page</title><p>Stand-in page for /web/" + path.replace("&", "&amp;").replace("<", "&lt;") + "</p>";
        return null;
    }
}

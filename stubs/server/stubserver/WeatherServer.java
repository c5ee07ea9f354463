// Stand-in for the weather, IP-location and radar servers: every answer is computed from the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WeatherServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] KEYS = {"precipIntensity", "precipProbability", "temperature", "apparentTemperature",
            "dewPoint", "humidity", "pressure", "windSpeed", "windBearing", "cloudCover"};
    // Address ranges (CIDR) -> city, country, country_code, latitude, longitude.
    private static final String[] PLACES = {"127.0.0.0/8,London,United Kingdom,GB,51.51,-0.13",
            "10.0.0.0/8,Berlin,Germany,DE,52.52,13.41", "192.168.0.0/16,Paris,France,FR,48.85,2.35",
            "8.8.8.0/24,Mountain View,United States,US,37.39,-122.08", "1.1.1.0/24,Sydney,Australia,AU,-33.87,151.21"};
    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    public static WeatherServer start(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", WeatherServer::route);
            s.start();
            return new WeatherServer(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] a) {
        System.out.println("http://localhost:" + start(a.length > 0 ? Integer.parseInt(a[0]) : 8723).port());
    }

    private static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = JSON, body;
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        int status = 200;
        try {
            if (path.startsWith("/forecast/")) {
                String[] p = path.substring(10).split(",", -1);
                if (p.length < 2 || p.length > 3) throw new IllegalArgumentException("Expected /forecast/lat,lng[,time]");
                long time = p.length == 3 ? (long) num(p[2], 1e11, "time") : 0;
                if (time < 0) throw new IllegalArgumentException("Bad time: " + p[2]);
                body = forecast(num(p[0], 90, "latitude"), num(p[1], 180, "longitude"), time);
            } else if (path.equals("/json")) {
                String ip = q.containsKey("ip") ? q.get("ip") : ex.getRemoteAddress().getAddress().getHostAddress();
                JsonObject o = new JsonObject();
                long a = ipv4(ip);
                // Only the five fixed address ranges in PLACES are known here: any other address,
                // a host name or IPv6 text (ipv4 gives -1) matches nothing and gets a 404 with an
                // error, so only addresses inside those ranges can be located.
                for (String place : PLACES) {
                    String[] f = place.split("[,/]");
                    if (a < 0 || (a & 0xFFFFFFFFL << (32 - Integer.parseInt(f[1])) & 0xFFFFFFFFL) != ipv4(f[0])) continue;
                    o.addProperty("city", f[2]);
                    o.addProperty("country", f[3]);
                    o.addProperty("country_code", f[4]);
                    o.addProperty("latitude", Double.valueOf(f[5]));
                    o.addProperty("longitude", Double.valueOf(f[6]));
                    o.addProperty("ip", ip);
                    break;
                }
                if (o.size() == 0) {
                    status = 404;
                    o.addProperty("error", "Location not found for " + ip);
                }
                body = o.toString();
            } else if (path.equals("/radar")) {
                String at = num(q.get("lat"), 90, "lat") + ", " + num(q.get("lng"), 180, "lng");
                type = "text/html; charset=utf-8";
                // The radar answer is a fixed dark page that only echoes the parsed coordinates,
                // for example "Rain radar around 51.5, -0.13"; no map or radar image is drawn.
                body = "<!DOCTYPE html><html><body style=\"background:#134;color:#fff\"><h1>Radar</h1><p>Rain radar around " + at + "</p></body></html>";
            } else {
                status = 404;
                throw new IllegalArgumentException("No such endpoint: " + path);
            }
        } catch (IllegalArgumentException e) {
            status = status == 404 ? 404 : 400;
            JsonObject o = new JsonObject();
            o.addProperty("error", e.getMessage());
            type = JSON;
            body = o.toString();
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static double num(String s, double limit, String name) {
        try {
            double v = Double.parseDouble(s.trim());
            if (Math.abs(v) <= limit) return v;
        } catch (RuntimeException ignored) {
        }
        throw new IllegalArgumentException("Bad " + name + ": " + s);
    }

    private static long ipv4(String ip) {
        String[] p = ip.split("\\.", -1);
        long v = 0;
        for (String s : p) {
            if (p.length != 4 || !s.matches("\\d{1,3}") || Integer.parseInt(s) > 255) return -1;
            v = v << 8 | Integer.parseInt(s);
        }
        return v;
    }

    // ---- weather: a deterministic function of latitude, longitude and time ----

    public static String forecast(double lat, double lng, long unixTime) {
        // A time of 0, or no time in the path, is answered for the current moment; all values then
        // come from the noise and sun functions below rather than from any observations.
        long t = unixTime > 0 ? unixTime : System.currentTimeMillis() / 1000;
        double offsetHours = Math.round(lng / 7.5) / 2.0;
        long off = Math.round(offsetHours * 3600), hourStart = Math.floorDiv(t + off, 3600) * 3600 - off;
        long dayStart = Math.floorDiv(t + off, 86400) * 86400 - off;
        JsonObject o = new JsonObject();
        // The zone is only a GMT±hh:mm label derived from longitude in half-hour steps, with no
        // named zone and no daylight saving: lng -122.08 gives -122.08 / 7.5 = -16.28, rounded to
        // -16, halved to -8, so "GMT-08:00" all year.
        o.addProperty("timezone", String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 3600, Math.abs(off) % 3600 / 60));
        o.addProperty("offset", offsetHours);
        o.add("currently", hour(lat, lng, t));
        JsonArray hours = new JsonArray(), days = new JsonArray();
        for (int i = 0; i < 48; i++) hours.add(hour(lat, lng, hourStart + i * 3600L));
        for (int i = 0; i < 8; i++) days.add(day(lat, lng, dayStart + i * 86400L));
        o.add("hourly", block(hours));
        o.add("daily", block(days));
        return o.toString();
    }

    private static JsonObject block(JsonArray data) {
        JsonObject b = new JsonObject();
        b.add("data", data);
        return b;
    }

    private static JsonObject day(double lat, double lng, long start) {
        long[] sun = sunTimes(lat, lng, start);
        List<JsonObject> hs = new ArrayList<>();
        List<String> all = new ArrayList<>(), lit = new ArrayList<>();
        for (long t = start; t < start + 86400; t += 3600) {
            JsonObject h = hour(lat, lng, t);
            hs.add(h);
            all.add(h.get("icon").getAsString());
            if (t >= sun[0] && t <= sun[1]) lit.add(h.get("icon").getAsString());
        }
        String icon = mode(lit.isEmpty() ? all : lit).replace("-night", "-day");
        JsonObject d = new JsonObject();
        d.addProperty("time", start);
        d.addProperty("summary", summary(icon));
        d.addProperty("icon", icon);
        d.addProperty("sunriseTime", sun[0]);
        d.addProperty("sunsetTime", sun[1]);
        d.addProperty("temperatureMin", stat(hs, "temperature", -1));
        d.addProperty("temperatureMax", stat(hs, "temperature", 1));
        for (String k : new String[]{"dewPoint", "humidity", "pressure", "windSpeed", "cloudCover", "precipIntensity"}) d.addProperty(k, stat(hs, k, 0));
        d.addProperty("windBearing", hs.get(12).get("windBearing").getAsDouble());
        d.addProperty("precipProbability", stat(hs, "precipProbability", 1));
        d.addProperty("uvIndex", (int) stat(hs, "uvIndex", 1));
        return d;
    }

    // how: -1 minimum, 1 maximum, 0 mean
    private static double stat(List<JsonObject> hs, String key, int how) {
        double acc = how == 0 ? 0 : hs.get(0).get(key).getAsDouble();
        for (JsonObject h : hs) {
            double v = h.get(key).getAsDouble();
            acc = how < 0 ? Math.min(acc, v) : how > 0 ? Math.max(acc, v) : acc + v / hs.size();
        }
        return r(acc);
    }

    private static JsonObject hour(double lat, double lng, long t) {
        long la = Math.round(lat * 100), lo = Math.round(lng * 100);
        double cosZ = cosZenith(lat, lng, t), diurnal = Math.cos(2 * Math.PI * (solarMinutes(lng, t) / 60 - 15) / 24);
        double cloud = clamp(0.5 + 0.55 * noise(la, lo, 1, t, 18) + 0.2 * noise(la, lo, 2, t, 4));
        double chance = clamp(2 * (cloud - 0.6) + 0.35 * noise(la, lo, 3, t, 6)), rate = Math.max(0, chance - 0.6) * 0.25;
        double hum = Math.max(0.15, clamp(0.55 + 0.3 * cloud + 0.12 * noise(la, lo, 4, t, 24) - 0.1 * diurnal + 0.2 * rate));
        double season = -Math.cos(yearAngle(t) - 0.34) * Math.signum(lat); // coldest about 20 January in the north
        double c = 27 - 0.0065 * lat * lat + 0.15 * Math.abs(lat) * season + 4 * noise(la, lo, 5, t, 24)
                + 5 * (1 - 0.5 * cloud) * diurnal, f = c * 9 / 5 + 32;
        double m = Math.log(hum) + 17.625 * c / (243.04 + c), dew = 243.04 * m / (17.625 - m) * 9 / 5 + 32;
        double wind = Math.max(0, 8 + 9 * noise(la, lo, 7, t, 24) + 4 * noise(la, lo, 8, t, 3)), w = Math.pow(wind, 0.16);
        double feels = f <= 50 && wind >= 3 ? 35.74 + 0.6215 * f - 35.75 * w + 0.4275 * f * w // NWS wind chill
                : f < 80 ? f : 0.5 * (f + 61 + (f - 68) * 1.2 + hum * 9.4); // NWS simple heat index
        String part = cosZ > Math.cos(Math.toRadians(90.833)) ? "-day" : "-night";
        String icon = rate >= 0.01 ? (c <= 0 ? "snow" : c <= 2 ? "sleet" : "rain") : wind >= 20 ? "wind"
                : hum >= 0.95 && wind < 6 ? "fog" : cloud >= 0.8 ? "cloudy" : (cloud >= 0.35 ? "partly-cloudy" : "clear") + part;
        double[] v = {rate, chance, f, feels, dew, hum, 1013 + 14 * noise(la, lo, 6, t, 48) - 6 * (cloud - 0.5), wind,
                (540 + 180 * noise(la, lo, 9, t, 24)) % 360, cloud};
        JsonObject o = new JsonObject();
        o.addProperty("time", t);
        o.addProperty("summary", summary(icon));
        o.addProperty("icon", icon);
        for (int k = 0; k < KEYS.length; k++) o.addProperty(KEYS[k], r(v[k]));
        o.addProperty("uvIndex", cosZ > 0 ? Math.round(11 * Math.pow(cosZ, 2.5) * (1 - 0.6 * cloud)) : 0);
        return o;
    }

    private static String summary(String icon) {
        String s = icon.replaceAll("-(day|night)$", "");
        switch (s) {
            case "partly-cloudy": return "Partly Cloudy";
            case "cloudy": return "Overcast";
            case "wind": return "Windy";
            case "fog": return "Foggy";
            default: return Character.toUpperCase(s.charAt(0)) + s.substring(1); // Clear, Rain, Snow, Sleet
        }
    }

    private static String mode(List<String> icons) {
        String best = icons.get(0);
        for (String s : icons) if (Collections.frequency(icons, s) > Collections.frequency(icons, best)) best = s;
        return best;
    }

    // Smooth value noise in -1..1: hashed knots (place, channel, period index) eased in between.
    private static double noise(long la, long lo, int channel, long t, int periodHours) {
        long span = periodHours * 3600L, k = Math.floorDiv(t, span);
        double f = (double) (t - k * span) / span, s = f * f * (3 - 2 * f);
        return knot(la, lo, channel, k) * (1 - s) + knot(la, lo, channel, k + 1) * s;
    }

    private static double knot(long la, long lo, int channel, long k) {
        long z = la * 0x9E3779B97F4A7C15L ^ lo * 0xC2B2AE3D27D4EB4FL ^ channel * 0x165667B19E3779F9L ^ k * 0xD6E8FEB86659FD93L;
        z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
        z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
        return ((z ^ z >>> 31) >>> 11) / (double) (1L << 52) - 1;
    }

    // ---- the sun's position (NOAA solar equations) ----

    private static double yearAngle(long t) {
        double years = (t - 946684800L) / 86400.0 / 365.2422;
        return 2 * Math.PI * (years - Math.floor(years));
    }

    // True solar time in minutes (0..1440; 720 = solar noon).
    private static double solarMinutes(double lng, long t) {
        double g = yearAngle(t), eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double m = Math.floorMod(t, 86400L) / 60.0 + eqTime + 4 * lng;
        return m - 1440 * Math.floor(m / 1440);
    }

    private static double declination(long t) {
        double g = yearAngle(t);
        return 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
    }

    private static double cosZenith(double lat, double lng, long t) {
        double d = declination(t), la = Math.toRadians(lat), ha = Math.toRadians(solarMinutes(lng, t) / 4 - 180);
        return Math.sin(la) * Math.sin(d) + Math.cos(la) * Math.cos(d) * Math.cos(ha);
    }

    // {sunrise, sunset} for the local day from dayStart; polar day spans the day, polar night is empty at noon.
    private static long[] sunTimes(double lat, double lng, long dayStart) {
        double toNoon = 720 - solarMinutes(lng, dayStart + 43200);
        long noon = dayStart + 43200 + Math.round((toNoon - 1440 * Math.round(toNoon / 1440)) * 60);
        double d = declination(noon), la = Math.toRadians(lat);
        double c = Math.cos(Math.toRadians(90.833)) / (Math.cos(la) * Math.cos(d)) - Math.tan(la) * Math.tan(d);
        if (c >= 1) return new long[]{noon, noon};
        if (c <= -1) return new long[]{dayStart, dayStart + 86399};
        long half = Math.round(Math.toDegrees(Math.acos(c)) * 240);
        return new long[]{noon - half, noon + half};
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    private static double r(double v) {
        return Math.round(v * 100) / 100.0;
    }
}

// Stands in for the web services the app calls by URL: Google geocoding, OpenWeather (current,
// forecast, daily, O3, CO), Foreca, AirVisual, WAQI and the banner server. Answers are computed
// from the request's place and time with the places and climate figures of gazetteer.json.
package com.cyrinix.weather.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

/**
 * start() runs the services on a loopback port and points every http and https URL of this JVM at
 * them; the original host becomes the first path segment. answer() computes one answer directly.
 */
public final class WebServicesStandIn {
    /** System property holding the port once the services run (shared by all class loaders). */
    public static final String PORT_PROPERTY = "weather.standin.port";
    public static final String BANNER_IMAGE_URL = "http://ads.example/API/banner.png";

    static class Climate {
        double temp, tempAmp, tempDay, humidity, wind, windDir, clouds, rain, ozone, co, aqi;
    }

    static class Place {
        String name, short_name, type, parent, zone;
        String[] aliases = {};
        double lat, lng, radius;
        Climate climate;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<Place> PLACES = List.of(GSON.fromJson(new InputStreamReader(
            WebServicesStandIn.class.getResourceAsStream("gazetteer.json"), StandardCharsets.UTF_8), Place[].class));

    private WebServicesStandIn() {
    }

    /** Starts the services and the redirect once per JVM; returns the port. */
    public static synchronized int start() throws Exception {
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) return Integer.parseInt(running);
        final URL base = new URL("http://127.0.0.1/");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", WebServicesStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "web-services-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                String local = u.getHost().equals("127.0.0.1") || u.getHost().equals("localhost") ? "http://" + u.getAuthority() + u.getFile()
                        : "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + "/" + u.getHost() + u.getFile();
                return new URL(base, local).openConnection();
            }
        });
        int port = server.getAddress().getPort();
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        return port;
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            URI u = ex.getRequestURI();
            String url = "http:/" + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
            if (url.equals(BANNER_IMAGE_URL)) {
                body = bannerImage();
                type = "image/png";
            } else {
                String json = answer(url, Instant.now());
                code = json == null ? 404 : 200;
                body = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // Answers change with time: no cache (Picasso installs a JVM-wide one) may keep them.
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON a service gives for url (as the app writes it) at time now, or null if none serves it. */
    public static String answer(String url, Instant now) throws Exception {
        URI u = new URI(url);
        String host = u.getHost(), path = u.getPath();
        // No appid, key or token parameter is ever checked, while OpenWeather, Google geocoding,
        // WAQI and AirVisual refuse a request without a valid key.
        Map<String, String> q = new HashMap<>();
        if (u.getRawQuery() != null) {
            for (String kv : u.getRawQuery().split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        long t = now.getEpochSecond();
        Object a = null;
        if (host.equals("maps.google.com") && path.endsWith("/geocode/json")) {
            a = geocode(q.containsKey("address") ? q.get("address") : q.get("latlng"));
        } else if (host.equals("ads.example") && path.equals("/API/WBanner.asp")) {
            a = m("paramset", m("rt", "ok", "adtype", "I", "imgurl", BANNER_IMAGE_URL, "adurl", "http://ads.example/"));
        } else if (host.equals("api.openweathermap.org") && path.startsWith("/pollution/v1/")) {
            String[] p = path.split("/");
            String[] ll = p[4].split(",");
            // The date segment of the path is ignored and the answer is always for now, whereas
            // OpenWeather's pollution API answers for the date or datetime the path names.
            a = p[3].equals("o3") ? o3(pick(num(ll[0]), num(ll[1])), t) : co(pick(num(ll[0]), num(ll[1])), t);
        } else if (host.equals("api.waqi.info") && path.startsWith("/feed/geo:")) {
            String[] ll = path.substring(10).replace("/", "").split(";");
            Place p = pick(num(ll[0]), num(ll[1]));
            // The feed data has no iaqi breakdown and no time object, both of which WAQI returns
            // along with a station's aqi.
            a = m("status", "ok", "data", m("aqi", aqi(p, t), "city", m("name", formatted(p), "geo", List.of(p.lat, p.lng)),
                    "dominentpol", "pm25"));
        } else if (q.containsKey("lat") && q.containsKey("lon")) {
            Place p = pick(num(q.get("lat")), num(q.get("lon")));
            String key = host + path;
            // The units parameter is ignored for OpenWeather: temperatures always come in Celsius
            // and wind in m/s, where the service gives Kelvin unless units=metric is sent.
            if (key.equals("api.openweathermap.org/data/2.5/weather")) a = current(p, t);
            else if (key.equals("api.openweathermap.org/data/2.5/forecast")) a = forecast(p, t);
            else if (key.equals("api.openweathermap.org/data/2.5/forecast/daily")) a = daily(p, t, q.containsKey("cnt") ? Integer.parseInt(q.get("cnt")) : 7);
            else if (key.equals("tcw.fcawx.net/")) a = foreca(p, t, "metrickmh".equals(q.get("units")));
            else if (key.equals("api.airvisual.com/v2/nearest_city")) a = airVisual(p, t);
        }
        return a == null ? null : GSON.toJson(a);
    }

    // ---- geocoding

    private static Object geocode(String address) {
        List<Object> results = new ArrayList<>();
        if (address != null && address.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) {
            String[] ll = address.split(",");
            Place at = pick(num(ll[0]), num(ll[1]));
            // The point's place, then each place that holds it, as the real service lists them; a
            // point that no place holds (the open sea, say) has no address.
            if (km(num(ll[0]), num(ll[1]), at.lat, at.lng) > at.radius) at = null;
            for (Place p = at; p != null; p = parent(p)) results.add(result(p));
        } else if (address != null) {
            String[] parts = address.split(",");
            for (Place p : PLACES) {
                if (!named(p, parts[0])) continue;
                boolean inside = parts.length < 2;
                for (Place x = parent(p); x != null && !inside; x = parent(x)) inside = named(x, parts[1]);
                if (inside) results.add(result(p));
            }
        }
        return m("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
    }

    private static boolean named(Place p, String name) {
        name = name.trim();
        if (name.equalsIgnoreCase(p.name) || name.equalsIgnoreCase(p.short_name)) return true;
        for (String alias : p.aliases) if (name.equalsIgnoreCase(alias)) return true;
        return false;
    }

    private static Object result(Place p) {
        List<Object> components = new ArrayList<>();
        for (Place x = p; x != null; x = parent(x)) {
            // A result carries no place_id and no viewport in its geometry, both of which Google's
            // geocoding results include, and location_type is always APPROXIMATE, even where
            // Google would report a more precise type.
            components.add(m("long_name", x.name, "short_name", x.short_name != null ? x.short_name : x.name, "types", types(x)));
        }
        return m("address_components", components, "formatted_address", formatted(p),
                "geometry", m("location", m("lat", p.lat, "lng", p.lng), "location_type", "APPROXIMATE"), "types", types(p));
    }

    private static List<String> types(Place p) {
        return p.type.startsWith("sublocality") ? List.of("political", "sublocality", p.type) : List.of(p.type, "political");
    }

    private static String formatted(Place p) {
        return parent(p) == null ? p.name : p.name + ", " + formatted(parent(p));
    }

    private static Place parent(Place p) {
        for (Place x : PLACES) if (x.name.equals(p.parent)) return x;
        return null;
    }

    /** The smallest place (not a country) whose radius holds the point, else the nearest one. */
    static Place pick(double lat, double lng) {
        Place best = null, nearest = null;
        for (Place p : PLACES) {
            if (p.type.equals("country")) continue;
            double d = km(lat, lng, p.lat, p.lng);
            if (d <= p.radius && (best == null || p.radius < best.radius)) best = p;
            if (nearest == null || d < km(lat, lng, nearest.lat, nearest.lng)) nearest = p;
        }
        return best != null ? best : nearest;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double x = toRadians(lng2 - lng1) * cos(toRadians(lat1 + lat2) / 2), y = toRadians(lat2 - lat1);
        return 6371 * Math.sqrt(x * x + y * y);
    }

    /** The place whose climate figures, and so whose weather, p shares: p or the first holder above it. */
    private static Place home(Place p) {
        return p.climate != null ? p : home(parent(p));
    }

    private static ZoneId zone(Place p) {
        return p.zone != null ? ZoneId.of(p.zone) : zone(parent(p));
    }

    // ---- sun and weather

    /**
     * Sunrise, sunset and solar noon (epoch seconds) and the sun's declination (radians) on date at
     * lat, lng (degrees, east positive), by the sunrise equation.
     */
    public static double[] sun(LocalDate date, double lat, double lng) {
        double j = date.toEpochDay() - 10957 - lng / 360;
        double mean = toRadians((357.5291 + 0.98560028 * j) % 360);
        double center = 1.9148 * sin(mean) + 0.02 * sin(2 * mean) + 0.0003 * sin(3 * mean);
        double ecliptic = toRadians((Math.toDegrees(mean) + center + 180 + 102.9372) % 360);
        double noon = 946728000 + 86400 * (j + 0.0053 * sin(mean) - 0.0069 * sin(2 * ecliptic));
        double decl = Math.asin(sin(ecliptic) * sin(toRadians(23.4397)));
        double phi = toRadians(lat);
        double cosW = (sin(toRadians(-0.833)) - sin(phi) * sin(decl)) / (cos(phi) * cos(decl));
        double half = Math.acos(Math.max(-1, Math.min(1, cosW))) / (2 * PI) * 86400;
        return new double[]{noon - half, noon + half, noon, decl};
    }

    /** Weather at a place and time: temperatures, humidity, wind m/s and degrees, mm/h, uv, cloud level, symbol code. */
    private static class Wx {
        double t, tf, rh, ws, wd, pr;
        int uv, cloud;
        String s;
    }

    private static Wx wx(Place p, long t) {
        Climate c = home(p).climate;
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(zone(p));
        double day = t / 86400.0, phase = phase(p);
        double hour = local.getHour() + local.getMinute() / 60.0;
        double season = cos(2 * PI * (local.getDayOfYear() - (p.lat >= 0 ? 200 : 17)) / 365.25);
        double front = sin(2 * PI * day / 5.3 + phase);
        Wx w = new Wx();
        w.cloud = (int) Math.max(0, Math.min(4, Math.floor(5 * (c.clouds + 0.35 * front + 0.15 * sin(2 * PI * day / 1.7 + 2 * phase)))));
        w.t = c.temp + c.tempAmp * season + c.tempDay * (1 - 0.15 * w.cloud) * cos(2 * PI * (hour - 15) / 24)
                + 2.5 * sin(2 * PI * day / 6.1 + 3 * phase);
        w.rh = Math.max(15, Math.min(100, c.humidity + 12 * cos(2 * PI * (hour - 5) / 24) + 8 * (w.cloud - 2)));
        w.ws = c.wind * (1 + 0.4 * sin(2 * PI * day / 4.1 + phase) + 0.2 * cos(2 * PI * (hour - 14) / 24));
        w.wd = ((c.windDir + 40 * sin(2 * PI * day / 7 + phase)) % 360 + 360) % 360;
        double rain = c.rain + 0.4 * front + 0.2 * sin(2 * PI * day / 2.3 + 3 * phase);
        int precip = w.cloud < 2 || rain <= 0.55 ? 0 : (int) Math.min((rain - 0.55) / 0.12 + 1, w.cloud == 4 ? 3 : 2);
        if (precip >= 2 && w.t > 24) precip = 4;
        int kind = precip == 0 || precip == 4 || w.t > 2 ? 0 : w.t > 0 ? 1 : 2;
        w.pr = precip == 0 ? 0 : new double[]{0.3, 1.2, 3.5, 5.0}[precip - 1] * (1 + 0.3 * sin(2 * PI * day / 0.9 + phase));
        w.ws += precip == 4 ? 3 : 0;
        w.tf = w.t < 10 ? w.t - 0.7 * w.ws : w.t > 26 ? w.t + (w.rh - 40) / 10 : w.t;
        double[] sun = sun(local.toLocalDate(), p.lat, p.lng);
        double sinEl = sin(toRadians(p.lat)) * sin(sun[3]) + cos(toRadians(p.lat)) * cos(sun[3]) * cos(2 * PI * (t - sun[2]) / 86400);
        w.uv = (int) Math.round(10 * Math.pow(Math.max(0, sinEl), 2) * (1 - 0.15 * w.cloud));
        String digits = precip == 0 && w.rh >= 99 ? "600" : "" + w.cloud + precip + kind;
        w.s = (t >= sun[0] && t < sun[1] ? "d" : "n") + digits;
        return w;
    }

    private static int aqi(Place p, long t) {
        double hour = Instant.ofEpochSecond(t).atZone(zone(p)).getHour();
        return (int) Math.round(home(p).climate.aqi * (1 + 0.3 * sin(2 * PI * t / 86400 / 3.7 + phase(p)) + 0.1 * cos(2 * PI * (hour - 8) / 24)));
    }

    private static Object foreca(Place p, long t, boolean kmh) {
        ZoneId z = zone(p);
        double speed = kmh ? 3.6 : 1;
        Wx now = wx(p, t);
        Object cc = m("dt", fmt(t, z, "yyyy-MM-dd'T'HH:mm:ss"), "s", now.s, "t", round(now.t), "tf", round(now.tf),
                "rh", round(now.rh), "uv", now.uv, "wd", round(now.wd), "ws", round(now.ws * speed));
        List<Object> hourly = new ArrayList<>();
        for (long h = t - t % 3600, end = h + 24 * 3600; h < end; h += 3600) {
            Wx w = wx(p, h);
            hourly.add(m("dt", fmt(h, z, "yyyy-MM-dd'T'HH:mm"), "t", round(w.t), "s", w.s, "pr", String.format(Locale.ROOT, "%.1f", w.pr),
                    "rh", round(w.rh), "wd", round(w.wd), "ws", round(w.ws * speed)));
        }
        List<Object> daily = new ArrayList<>();
        LocalDate today = Instant.ofEpochSecond(t).atZone(z).toLocalDate();
        for (int i = 0; i < 10; i++) daily.add(day(p, today.plusDays(i), speed));
        int offset = z.getRules().getOffset(Instant.ofEpochSecond(t)).getTotalSeconds(), min = Math.abs(offset) / 60;
        String tzdiff = (offset < 0 ? "-" : "+") + min / 60 + (min % 60 == 0 ? "" : String.format(":%02d", min % 60));
        return m("cc", cc, "daily", daily, "hourly", hourly, "location", m("name", p.name, "tzdiff", tzdiff));
    }

    private static Map<String, Object> day(Place p, LocalDate date, double speed) {
        ZoneId z = zone(p);
        long start = date.atStartOfDay(z).toEpochSecond();
        double tn = 99, tx = -99, pr = 0, rn = 100, rx = 0;
        int uv = 0;
        for (int h = 0; h < 24; h++) {
            Wx w = wx(p, start + h * 3600L);
            tn = Math.min(tn, w.t);
            tx = Math.max(tx, w.t);
            rn = Math.min(rn, w.rh);
            rx = Math.max(rx, w.rh);
            pr += w.pr;
            uv = Math.max(uv, w.uv);
        }
        Wx noon = wx(p, start + 13 * 3600);
        double[] sun = sun(date, p.lat, p.lng);
        return m("dt", date.toString(), "tn", round(tn), "tx", round(tx), "s", "d" + noon.s.substring(1),
                "pr", String.format(Locale.ROOT, "%.1f", pr), "rn", round(rn), "rx", round(rx), "uv", uv,
                "wd", round(noon.wd), "ws", round(noon.ws * speed), "sr", fmt((long) sun[0], z, "HH:mm"), "ss", fmt((long) sun[1], z, "HH:mm"),
                "dl", (int) ((sun[1] - sun[0]) / 60));
    }

    private static Object current(Place p, long t) {
        Wx w = wx(p, t);
        double[] sun = sun(Instant.ofEpochSecond(t).atZone(zone(p)).toLocalDate(), p.lat, p.lng);
        Place country = p;
        while (parent(country) != null) country = parent(country);
        // The answer lacks the weather array (condition id, main, description, icon) that
        // OpenWeather's current weather always includes, and the pressure is worked out from cloud
        // cover.
        return m("coord", m("lon", p.lng, "lat", p.lat),
                "main", m("temp", round1(w.t), "feels_like", round1(w.tf), "humidity", round(w.rh), "pressure", round(1013 + 3 * (2 - w.cloud))),
                "wind", m("speed", round1(w.ws), "deg", round(w.wd)), "clouds", m("all", 25 * w.cloud),
                "dt", t, "sys", m("country", country.short_name, "sunrise", (long) sun[0], "sunset", (long) sun[1]),
                "timezone", zone(p).getRules().getOffset(Instant.ofEpochSecond(t)).getTotalSeconds(), "name", p.name, "cod", 200);
    }

    private static Object forecast(Place p, long t) {
        List<Object> list = new ArrayList<>();
        for (long h = t - t % 10800 + 10800, i = 0; i < 40; i++, h += 10800) {
            Wx w = wx(p, h);
            // Each entry holds only temp and humidity; OpenWeather's forecast entries also carry
            // weather, wind, clouds and dt_txt.
            list.add(m("dt", h, "main", m("temp", round1(w.t), "humidity", round(w.rh))));
        }
        return m("cod", "200", "cnt", list.size(), "list", list);
    }

    private static Object daily(Place p, long t, int count) {
        List<Object> list = new ArrayList<>();
        LocalDate today = Instant.ofEpochSecond(t).atZone(zone(p)).toLocalDate();
        for (int i = 0; i < count; i++) {
            Map<String, Object> d = day(p, today.plusDays(i), 1);
            // Each day holds only min, max and the day's highest humidity; OpenWeather's daily
            // entries also give day, night, morning and evening temperatures, pressure and
            // weather.
            list.add(m("dt", today.plusDays(i).atTime(12, 0).atZone(zone(p)).toEpochSecond(),
                    "temp", m("min", d.get("tn"), "max", d.get("tx")), "humidity", d.get("rx")));
        }
        return m("cod", "200", "cnt", count, "list", list);
    }

    private static Object o3(Place p, long t) {
        double day = t / 86400.0;
        double o3 = home(p).climate.ozone + 25 * cos(2 * PI * (Instant.ofEpochSecond(t).atZone(zone(p)).getDayOfYear() - 100) / 365.25)
                + 8 * sin(2 * PI * day / 4.7 + phase(p));
        return m("time", Instant.ofEpochSecond(t).toString(), "location", m("latitude", p.lat, "longitude", p.lng), "data", round1(o3));
    }

    private static Object co(Place p, long t) {
        double level = home(p).climate.co * (1 + 0.15 * sin(2 * PI * t / 86400 / 3.1 + phase(p)));
        List<Object> data = new ArrayList<>();
        double[] pressures = {1000, 681.29, 464.16, 316.23};
        for (int i = 0; i < pressures.length; i++) {
            data.add(m("precision", 1.5e-8, "pressure", pressures[i], "value", level * (1 - 0.12 * i)));
        }
        return m("time", Instant.ofEpochSecond(t).toString(), "location", m("latitude", p.lat, "longitude", p.lng), "data", data);
    }

    private static Object airVisual(Place p, long t) {
        Place state = p, country = p;
        while (parent(country) != null) {
            state = country;
            country = parent(country);
        }
        int aqi = aqi(p, t);
        // Only pollution is given under current, while AirVisual's nearest_city also returns
        // current weather; aqicn is aqius times 0.75, not worked out on China's scale as the
        // service does.
        return m("status", "success", "data", m("city", p.name, "state", state.name, "country", country.name,
                "location", m("type", "Point", "coordinates", List.of(p.lng, p.lat)),
                "current", m("pollution", m("ts", Instant.ofEpochSecond(t - t % 3600).toString(), "aqius", aqi, "mainus", "p2",
                        "aqicn", (int) Math.round(aqi * 0.75), "maincn", "p2"))));
    }

    private static byte[] bannerImage() throws IOException {
        BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 320; x++) image.setRGB(x, y, y > 40 && y < 60 ? 0xffffff : (30 + y) << 16 | (90 + x / 4) << 8 | 200);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** A fixed phase per climate, so places of different climates do not share their weather's ups and downs. */
    private static double phase(Place p) {
        return (home(p).name.hashCode() & 0xffff) / 65536.0 * 2 * PI;
    }

    private static double num(String s) {
        return Double.parseDouble(s.trim());
    }

    private static int round(double d) {
        return (int) Math.round(d);
    }

    private static double round1(double d) {
        return Math.round(d * 10) / 10.0;
    }

    private static String fmt(long t, ZoneId z, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.ROOT).format(Instant.ofEpochSecond(t).atZone(z));
    }
}

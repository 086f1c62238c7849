/*
 * Stand-in for the app's remote services: weather (/api/v1/weather), AQI (/query.php), city search
 * and reverse geocoding (/2/json/geocoding), IP city (/ipcity.php), the radar page (/radar.html) and
 * the ad SDK's configuration (/mediation/config).
 * A loopback HTTP server (JDK com.sun.net.httpserver) answering in the shapes the app's parsers read,
 * computed from the request, the city table cities.csv (next to this file) and the current time.
 * start() sets the JVM property briefing.base.url, which com.renrafen.lib.config.DomainConfig reads.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * All state is static: start() fills cities and url once, and every request handler only reads
 * cities afterwards.
 */
public final class StandInServer {

    /** One table row; i is the row index, which also makes the location id (lid). */
    private static final class City {
        /**
         * Counts only data lines, so blank and # lines don't shift it; moving or inserting rows
         * changes later cities' lid and their weather, since i feeds every formula.
         */
        int i;
        /**
         * Columns 0 to 3 and 6 to 7 in the order name, admin, cc, country, tz, warn; tz must be an
         * id ZoneId.of accepts, and an empty warn means no warning.
         */
        String name, admin, cc, country, tz, warn;
        /**
         * Columns 4 and 5, in degrees; the sign of lat picks the hemisphere in mean() and sun().
         */
        double lat, lng;
    }

    /** Weather codes the days cycle through (the last, snow, replaces rain below 0 degC): code, text, cloud %, precipitation %, mm/h x10. */
    private static final String[][] CODES = {
            {"0", "Clear", "5", "0", "0"}, {"100", "Partly cloudy", "40", "10", "0"}, {"200", "Cloudy", "85", "20", "0"},
            {"210", "Rain", "90", "80", "12"}, {"240", "Thunderstorm", "95", "70", "30"}, {"400", "Showers", "70", "50", "6"},
            {"600", "Fog", "100", "10", "0"}, {"322", "Snow", "95", "80", "8"}};
    /**
     * Picked by floorMod(epochDay + i, 8), so one city keeps one direction for every hour of a
     * day.
     */
    private static final String[] WIND = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /**
     * Minute precision with a literal T, used for the hourly dt and loc.now.
     */
    private static final DateTimeFormatter T = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm", Locale.US);
    /**
     * Used for upt, update_time and the warning text.
     */
    private static final DateTimeFormatter UPT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US);
    /**
     * With seconds, for the warning's from and until times.
     */
    private static final DateTimeFormatter S = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Added to a row index to make its lid: row 0 is lid 100000 and row 3 is 100003; weather()
     * subtracts it back.
     */
    private static final int LID_BASE = 100000;

    /**
     * Stays null until start() succeeds, so a failed start is tried again on the next call.
     */
    private static String url;
    /**
     * Filled once by start() before the server takes any request.
     */
    private static List<City> cities;

    private StandInServer() {
    }

    /** Starts the server once (127.0.0.1, free port), points briefing.base.url at it and returns that URL. */
    public static synchronized String start() {
        // Only the first successful call creates a server; later calls just set the property again
        // and return the same URL.
        if (url == null) {
            try {
                cities = load();
                // Port 0 lets the OS choose a free port, read back below from getAddress(); a
                // backlog of 0 means the system default.
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", StandInServer::handle);
                // started from a daemon thread, so its dispatcher thread is one too and the JVM can end
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                // Waits for server.start() to return, so the server is running before its URL is
                // published.
                starter.join();
                url = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException | InterruptedException e) {
                // Also covers a missing or unreadable cities.csv, since load() runs first.
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("briefing.base.url", url);
        return url;
    }

    /** Reads cities.csv from the class path if it is there, else from stubs/standin/ under the working directory. */
    private static List<City> load() throws IOException {
        List<City> list = new ArrayList<>();
        // Resolved relative to the standin package on the class path.
        InputStream in = StandInServer.class.getResourceAsStream("cities.csv");
        if (in == null) {
            in = Files.newInputStream(new File("stubs/standin/cities.csv").toPath());
        }
        try (Scanner s = new Scanner(in, "UTF-8")) {
            while (s.hasNextLine()) {
                String line = s.nextLine();
                // Skipped lines take no row index.
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                // Limit -1 keeps trailing empty fields, so a row ending in an empty warn column
                // still has 8 fields; a row with fewer throws ArrayIndexOutOfBoundsException and
                // stops start().
                String[] f = line.split(",", -1);
                City c = new City();
                c.i = list.size();
                c.name = f[0];
                c.admin = f[1];
                c.cc = f[2];
                c.country = f[3];
                // A non-numeric coordinate throws NumberFormatException, which also stops start().
                c.lat = Double.parseDouble(f[4]);
                c.lng = Double.parseDouble(f[5]);
                c.tz = f[6];
                c.warn = f[7];
                list.add(c);
            }
        }
        return list;
    }

    private static void handle(HttpExchange ex) throws IOException {
        // Parameters come from the raw query and are decoded by query(); the request body is never
        // read.
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8", body;
        int code = 200;
        try {
            switch (path) {
                case "/api/v1/weather": body = weather(q); break;
                case "/query.php": body = aqi(q); break;
                // the app's search sends action=search and address; reverse geocoding sends lat/lng
                case "/2/json/geocoding": body = "search".equals(q.get("action")) ? search(q.get("address")) : reverse(q); break;
                case "/ipcity.php": body = ipCity(q.get("cc")); break;
                case "/radar.html": body = radar(q); type = "text/html; charset=utf-8"; break;
                case "/mediation/config": body = adConfig(q); break;
                // Unknown paths get 404 with a plain-text body naming the path.
                default: code = 404; body = "no route " + path; type = "text/plain";
            }
        } catch (RuntimeException e) {
            code = 400;
            body = String.valueOf(e);
            type = "text/plain";
        }
        // The length sent is that of the UTF-8 bytes, so non-ASCII city names get the right
        // Content-Length.
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            // Pairs without '=' or with an empty key are dropped, and a repeated key keeps its
            // last value: a=1&b&=2&a=3 gives {a=3}.
            for (String kv : raw.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) q.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            // Decodes %XX as UTF-8 and '+' as a space; a broken escape throws
            // IllegalArgumentException, which handle() answers with 400.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // region JSON: String values are quoted, numbers and nested objects/arrays (StringBuilder) are written as they are
    private static StringBuilder obj(Object... kv) {
        // Arguments alternate key and value, and an odd count throws; keys go in unescaped. Only a
        // String is quoted, anything else goes in through toString(), so obj("a", "5", "b", 5)
        // gives {"a":"5","b":5}; the builders below pass numbers as Strings wherever the field
        // must be a JSON string.
        StringBuilder b = new StringBuilder("{");
        for (int k = 0; k < kv.length; k += 2) {
            if (k > 0) b.append(',');
            b.append('"').append(kv[k]).append("\":");
            Object v = kv[k + 1];
            if (v instanceof String) {
                b.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                b.append(v);
            }
        }
        return b.append('}');
    }

    private static StringBuilder arr(List<StringBuilder> items) {
        // Items are joined with commas as they are; an empty list gives [].
        return new StringBuilder("[").append(String.join(",", items)).append(']');
    }
    // endregion

    private static City nearest(double lat, double lng) {
        City best = null;
        double bestD = Double.MAX_VALUE;
        for (City c : cities) {
            // Squared flat distance in degrees, with the longitude gap shrunk by the cosine of the
            // query latitude; the smallest wins, a tie keeps the earlier row, and an empty table
            // gives null.
            double dy = c.lat - lat, dx = (c.lng - lng) * Math.cos(Math.toRadians(lat));
            double d = dx * dx + dy * dy;
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    private static City at(Map<String, String> q, String lngKey) {
        // lngKey differs by route: weather reads lon, while aqi, reverse and radar read lng.
        return nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get(lngKey)));
    }

    private static String f1(double v) {
        // Locale.US keeps the decimal point a dot whatever the JVM's default locale.
        return String.format(Locale.US, "%.1f", v);
    }

    // region weather derived from place and date: daily mean temperature, weather code, sun rise/set (minutes of the day)
    private static double mean(City c, LocalDate d) {
        // season swings by |lat|/5 over the year, lowest near day 15 in the north and highest then
        // in the south. Example: lat 40 on day 15 gives -8, so the mean is 29 - 16 - 8 = 5 plus a
        // jitter of -2 to 2 from the floorMod term; on the equator season is 0 and the mean stays
        // 29 ± 2.
        double season = -Math.cos(2 * Math.PI * (d.getDayOfYear() - 15) / 365.0) * Math.abs(c.lat) / 5 * Math.signum(c.lat);
        return 29 - 0.4 * Math.abs(c.lat) + season + (Math.floorMod(d.toEpochDay() * 7 + c.i * 3, 5) - 2);
    }

    private static int temp(City c, LocalDate d, int hour) {
        // Adds a daily swing of ±4, highest at hour 15 and lowest at hour 3, then rounds.
        return (int) Math.round(mean(c, d) + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24.0));
    }

    private static String[] code(City c, LocalDate d) {
        // floorMod by 7 only reaches the first seven codes; snow at index 7 comes only from the
        // swap below, when the mean is at or below 0 and the code is 210 or 400, so 240 stays as
        // it is.
        String[] w = CODES[(int) Math.floorMod(d.toEpochDay() + c.i, 7)];
        return mean(c, d) <= 0 && (w[0].equals("210") || w[0].equals("400")) ? CODES[7] : w;
    }

    private static int[] sun(City c, LocalDate d) {
        // The offset is taken at local noon of that date, so daylight saving counts on the days it
        // applies.
        double offsetMin = ZoneId.of(c.tz).getRules().getOffset(d.atTime(12, 0)).getTotalSeconds() / 60.0;
        // Local minute of solar noon, 4 minutes earlier per degree east. Example: lng 15 with an
        // offset of +60 gives 720 - 60 + 60 = 720, 12:00.
        double noon = 720 - c.lng * 4 + offsetMin;
        double decl = -23.44 * Math.cos(2 * Math.PI * (d.getDayOfYear() + 10) / 365.0);
        double x = -Math.tan(Math.toRadians(c.lat)) * Math.tan(Math.toRadians(decl));
        // Clamping x keeps acos defined: polar day gives x = -1 and half = 720, so rise and set
        // are clamped to 0 and 1439; polar night gives half = 0, so rise equals set. On the
        // equator x = 0 gives half = 360, 06:00 to 18:00 around a 12:00 noon.
        double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, x)))) * 4;
        return new int[]{(int) Math.max(0, Math.round(noon - half)), (int) Math.min(1439, Math.round(noon + half))};
    }

    private static String hm(int minutes) {
        // Wraps into one day: -30 gives 23:30 and 1500 gives 01:00.
        minutes = Math.floorMod(minutes, 1440);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static int uvMax(City c, String[] w) {
        // Scales 12 minus |lat|/8 by the cloud-free share: lat 40 with cloud 5 gives 7 * 0.95 =
        // 6.65, rounded to 7; never below 0.
        return (int) Math.max(0, Math.round((12 - Math.abs(c.lat) / 8) * (100 - Integer.parseInt(w[2])) / 100.0));
    }
    // endregion

    /** Current conditions (cc) when current, else one hourly forecast entry (fch). */
    private static StringBuilder hour(City c, ZonedDateTime t, boolean current, String upt) {
        LocalDate d = t.toLocalDate();
        String[] w = code(c, d);
        int[] sun = sun(c, d);
        // m is the minute the hour starts at; minutes within the hour are ignored.
        int m = t.getHour() * 60, temp = temp(c, d, t.getHour()), cloud = Integer.parseInt(w[2]);
        // Daylight if the hour starts at or after sunrise and before sunset; when rise equals set
        // no hour is light, so uv below never divides by a zero span.
        boolean light = m >= sun[0] && m < sun[1];
        // Wind speed from 1.0 to 7.3 in steps of 0.7, changing with city, day and hour.
        double ws = 1 + Math.floorMod(c.i * 7 + d.toEpochDay() * 3 + t.getHour(), 10) * 0.7;
        // Integer maths: cloud 85 gives 40 + 4675 / 100 = 86.
        int rh = 40 + cloud * 55 / 100;
        // UV follows a sine arch over the daylight span, 0 at sunrise and uvMax halfway to sunset.
        int uv = light ? (int) Math.round(uvMax(c, w) * Math.sin(Math.PI * (m - sun[0]) / (sun[1] - sun[0]))) : 0;
        List<Object> kv = new ArrayList<>();
        // Every value here is a String, so obj() quotes them all, numbers included; dts and
        // time_tag are added after as numbers. s joins d or n with the code, td subtracts a fifth
        // of (100 - rh) from temp, tf subtracts the truncated ws/3, and v is 800 for code 600,
        // 6000 at cloud 90 or more, else 16000.
        String[] common = {"c", "" + cloud, "dt", t.format(T), "p", "" + (10000 + Math.floorMod(c.i * 37 + d.toEpochDay() * 11, 300)),
                "pr", f1(Integer.parseInt(w[4]) / 10.0), "rh", "" + rh, "s", (light ? "d" : "n") + w[0], "t", "" + temp,
                "td", f1(temp - (100 - rh) / 5.0), "tf", "" + (temp - (int) (ws / 3)), "txt", w[1], "uv", "" + uv,
                "v", w[0].equals("600") ? "800" : cloud >= 90 ? "6000" : "16000", "wn", WIND[(int) Math.floorMod(d.toEpochDay() + c.i, 8)],
                "ws", f1(ws)};
        for (String s : common) kv.add(s);
        kv.add("dts");
        kv.add(t.toEpochSecond());
        kv.add("time_tag");
        kv.add(0);
        if (current) {
            kv.addAll(Arrays.asList("dist", "5", "prestend", "0", "station", c.name.toUpperCase(Locale.US)));
        } else {
            // Only forecast entries carry pp, tp and upt, with tp a number, 60 for code 240 and 0
            // otherwise; current conditions carry dist, prestend and station instead.
            kv.addAll(Arrays.asList("pp", w[3], "tp", w[0].equals("240") ? 60 : 0, "upt", upt));
        }
        return obj(kv.toArray());
    }

    private static StringBuilder day(City c, LocalDate d, String upt) {
        String[] w = code(c, d);
        int[] sun = sun(c, d);
        double mean = mean(c, d);
        // The same 10000 to 10299 figure as the hourly p of that day, divided by 10.
        double hpa = (10000 + Math.floorMod(c.i * 37 + d.toEpochDay() * 11, 300)) / 10.0;
        // moon age in days since the new moon of 2000-01-06
        double age = ((d.toEpochDay() - LocalDate.of(2000, 1, 6).toEpochDay()) % 29.530589 + 29.530589) % 29.530589;
        // Example: age 10 gives sunrise + 505 minutes; hm() wraps values past midnight, and mset
        // is always 745 minutes after it.
        int mrise = sun[0] + (int) (age * 50.5);
        // dl is the minutes from sunrise to sunset, mp the age as 0 to 99 percent of the cycle, tn
        // and tx the mean ∓4 rounded, and wsx the hourly wind formula at hour 15 plus 2; pr scales
        // the code's last column by 0.8 where hour() divides it by 10, so code 210 gives 9.6 here
        // and 1.2 per hour.
        return obj("ca", w[2], "dl", "" + (sun[1] - sun[0]), "dt", d.toString(),
                "dts", (int) d.atStartOfDay(ZoneId.of(c.tz)).toEpochSecond(), "mp", "" + (int) (age * 100 / 29.530589),
                "mrise", hm(mrise), "mset", hm(mrise + 745), "p", "" + Math.round(hpa / 0.1333), "pp", w[3],
                "pr", f1(Integer.parseInt(w[4]) * 0.8), "rh_avg", "" + (40 + Integer.parseInt(w[2]) * 55 / 100),
                "rise", hm(sun[0]), "s", "d" + w[0], "set", hm(sun[1]), "time_tag", 0,
                "tn", "" + Math.round(mean - 4), "tp", w[0].equals("240") ? "60" : "0", "tx", "" + Math.round(mean + 4),
                "txt", w[1], "upt", upt, "uv", "" + uvMax(c, w), "wn", WIND[(int) Math.floorMod(d.toEpochDay() + c.i, 8)],
                "wsx", f1(1 + Math.floorMod(c.i * 7 + d.toEpochDay() * 3 + 15, 10) * 0.7 + 2));
    }

    /** A warning of the city's type (cities.csv), grade cycling Y/O/R by day, from 06:00 today to 18:00 tomorrow; none for the others. */
    private static StringBuilder warning(City c, ZonedDateTime now) {
        // Even without a warning the object keeps every key, with empty strings and f1 0.
        if (c.warn.isEmpty()) {
            return obj("attr", "", "dtfrom", "", "dtfromu", "", "dtuntil", "", "dtuntilu", "", "f0", "", "f1", 0, "fs0", "", "nws", "", "text", "");
        }
        long day = now.toLocalDate().toEpochDay();
        // The grade follows the epoch day: day % 3 of 0, 1 and 2 gives Y, O and R, the same for
        // the whole day.
        String grade = "YOR".substring((int) (day % 3), (int) (day % 3) + 1);
        // Both ends are in now's zone, the city's: 06:00 today to 18:00 tomorrow.
        ZonedDateTime from = now.toLocalDate().atTime(6, 0).atZone(now.getZone()), until = from.plusDays(1).withHour(18);
        // The u variants are the same instants in UTC, and f1 carries the epoch day.
        return obj("attr", "standin", "dtfrom", from.format(S), "dtfromu", from.withZoneSameInstant(ZoneOffset.UTC).format(S),
                "dtuntil", until.format(S), "dtuntilu", until.withZoneSameInstant(ZoneOffset.UTC).format(S), "f0", c.warn,
                "f1", (int) day, "fs0", grade, "nws", "",
                "text", (grade.equals("Y") ? "Yellow" : grade.equals("O") ? "Orange" : "Red") + " " + c.warn + " warning for "
                        + c.name + " until " + until.format(UPT));
    }

    /** lid picks the city when it is one of ours, else the city nearest lat/lon; 24 hours and 7 days from now in the city's zone. */
    private static String weather(Map<String, String> q) {
        String lid = q.get("lid");
        // lid counts only when it is all digits and names an existing row, e.g. 100003 picks row
        // 3; anything else falls back to the row nearest lat and lon, and a digit string too long
        // for a long throws and is answered with 400.
        City c = lid != null && lid.matches("\\d+") && Long.parseLong(lid) - LID_BASE >= 0 && Long.parseLong(lid) - LID_BASE < cities.size()
                ? cities.get((int) (Long.parseLong(lid) - LID_BASE)) : at(q, "lon");
        ZoneId zone = ZoneId.of(c.tz);
        // Truncated to the hour so cc and the first fch entry share a time.
        ZonedDateTime now = ZonedDateTime.now(zone).truncatedTo(ChronoUnit.HOURS);
        String upt = now.format(UPT);
        List<StringBuilder> hours = new ArrayList<>(), days = new ArrayList<>();
        for (int h = 0; h < 24; h++) hours.add(hour(c, now.plusHours(h), false, upt));
        // Days start from today's local date, so the first fcd entry is today.
        for (int d = 0; d < 7; d++) days.add(day(c, now.toLocalDate().plusDays(d), upt));
        // lat, lon, lid and tzoffset go out as numbers; now is the untruncated local time, while
        // tzname comes from the truncated one.
        StringBuilder loc = obj("adm1", c.admin, "cc", c.cc, "lat", c.lat, "lid", LID_BASE + c.i, "lon", c.lng, "name", c.name,
                "now", ZonedDateTime.now(zone).format(T), "tz", c.tz, "tzname", DateTimeFormatter.ofPattern("zzz", Locale.US).format(now),
                "tzoffset", now.getOffset().getTotalSeconds());
        // update is the current Unix time in seconds.
        return obj("cc", hour(c, now, true, upt), "d_id", 1, "extra", obj(), "fcd", arr(days), "fch", arr(hours), "loc", loc,
                "src", "standin", "status", "ok", "update", System.currentTimeMillis() / 1000, "warning", warning(c, now)).toString();
    }

    /** AQI of the city nearest lat/lng, varying by city, day and hour (15..204). */
    private static String aqi(Map<String, String> q) {
        City c = at(q, "lng");
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(c.tz));
        // The modulus keeps a in 15 to 204; detail uses integer fractions of it (a = 100 gives co
        // 5, no2 30, pm10 70) and density decimal ones.
        int a = 15 + (int) Math.floorMod(c.i * 53 + now.toLocalDate().toEpochDay() * 29 + now.getHour() * 2, 190);
        StringBuilder detail = obj("co", a / 20, "no2", a * 3 / 10, "o3", a / 2, "pm10", a * 7 / 10, "pm25", a, "so2", a / 10);
        StringBuilder density = obj("co", a / 100.0, "no2", a * 0.6, "o3", a * 1.2, "pm10", a * 0.8, "pm25", a * 0.4, "so2", a * 0.2);
        return obj("status", "ok", "data", obj("aqi", a, "name", c.name, "update_time", now.format(UPT), "lat", c.lat, "lng", c.lng,
                "detail_aqi", detail, "detail_density", density)).toString();
    }

    /** Cities whose name contains the keyword (any case), those starting with it first; empty keyword, no cities. */
    private static String search(String address) {
        // the app encodes the keyword once before its request encodes the parameters, so decode once more
        String key = address == null ? "" : decode(address).trim().toLowerCase(Locale.US);
        // Prefix matches go to data and other matches to rest, each in table order; rest is
        // appended after, so prefix matches come first.
        List<StringBuilder> data = new ArrayList<>(), rest = new ArrayList<>();
        for (City c : cities) {
            String n = c.name.toLowerCase(Locale.US);
            // A missing or blank address gives an empty key, which matches nothing and yields an
            // empty data array.
            if (!key.isEmpty() && n.contains(key)) {
                (n.startsWith(key) ? data : rest).add(obj("lat", c.lat, "lng", c.lng, "city_name", c.name,
                        "show_name", c.name + ", " + c.country, "long_name", c.name + ", " + c.admin + ", " + c.country));
            }
        }
        data.addAll(rest);
        return obj("status", "OK", "data", arr(data)).toString();
    }

    private static String reverse(Map<String, String> q) {
        City c = at(q, "lng");
        // Always exactly one entry, the nearest city, whose placeid reuses its lid number.
        return obj("status", "OK", "source", "standin", "data", arr(Collections.singletonList(obj("lat", c.lat, "lng", c.lng,
                "city_name", c.name, "show_name", c.name, "long_name", c.name + ", " + c.admin + ", " + c.country,
                "placeid", "standin-" + (LID_BASE + c.i), "types", "locality", "max-age", 86400)))).toString();
    }

    /** The first city of the country code, or the table's first city. */
    private static String ipCity(String cc) {
        // Starting at row 0 lets an unmatched or missing cc still answer, since
        // equalsIgnoreCase(null) is false; an empty table throws and becomes a 400.
        City hit = cities.get(0);
        for (City c : cities) {
            if (c.cc.equalsIgnoreCase(cc)) {
                hit = c;
                break;
            }
        }
        return obj("cityName", hit.name, "countryName", hit.country, "latitude", hit.lat, "longitude", hit.lng).toString();
    }

    /** A small self-contained page naming the place nearest lat/lng; t=1 is the thumbnail. */
    private static String radar(Map<String, String> q) {
        City c = at(q, "lng");
        // Only t=1 gives the thumb class; any other value, or none, gives full.
        String thumb = "1".equals(q.get("t")) ? "thumb" : "full";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Radar " + c.name + "</title></head><body class=\"" + thumb + "\" style=\"margin:0;background:#243447;color:#fff;"
                + "font:14px sans-serif\"><div id=\"radar\" data-lat=\"" + q.get("lat") + "\" data-lng=\"" + q.get("lng") + "\">Radar: "
                + c.name + ", " + c.country + "</div></body></html>";
    }

    /**
     * The ad settings and the chain of placement_id: AdMob (50002) then Audience Network (50001),
     * their ids made from app_id and placement_id; interstitials (ad_type 3) load in parallel
     * (method 4), other types one after another (1).
     */
    private static String adConfig(Map<String, String> q) {
        // Missing parameters become empty strings; placement is trimmed before it goes into the
        // hash and the ids.
        String app = q.getOrDefault("app_id", ""), placement = q.getOrDefault("placement_id", "").trim();
        int method = "3".equals(q.get("ad_type")) ? 4 : 1;
        // Casting the hash to long before abs keeps Integer.MIN_VALUE from staying negative; the
        // result is zero-padded to 10 digits, so a hash of 12345 gives 0000012345, and the same
        // app and placement always give the same ids.
        String n = String.format(Locale.US, "%010d", Math.abs((long) (app + "/" + placement).hashCode()));
        List<StringBuilder> chain = new ArrayList<>();
        // Both chain entries share load_method and differ only in platform_id and id formats:
        // ca-app-pub-n and ca-app-pub-n/placement here, n and n_placement below.
        chain.add(obj("platform_id", 50002, "load_method", method, "placement_id", placement,
                "sdk_app_id", "ca-app-pub-" + n, "sdk_placement_id", "ca-app-pub-" + n + "/" + placement));
        chain.add(obj("platform_id", 50001, "load_method", method, "placement_id", placement,
                "sdk_app_id", n, "sdk_placement_id", n + "_" + placement));
        // The thresholds are sent as strings, not numbers.
        return obj("configure", obj("drarerex_config", obj("block_threshold", "0.9", "upload_impression_threshold", "0.1")),
                "ad_chain", arr(chain)).toString();
    }
}

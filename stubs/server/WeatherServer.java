/*
 * Stand-in for the outside servers the app asks (network.ApiUrls): the weather forecast, the
 * reverse geocoding, the IP location and the country code by IP. A small program on the JDK's
 * HTTP server that computes every reply from the request: a forecast in Dark Sky's shape and units
 * (deg F, mph, in/h, hPa) from seasonal, daily and moving-weather formulas of latitude, longitude
 * and time; the nearest city of a small table; the city of the caller's address from a small table
 * (loopback included), and its two-letter country code as plain text.
 * It listens on loopback only. Start: java stubs/server/WeatherServer.java [port]
 * (port 18765 by default, the one in res/values/api.xml); tests call start(port).
 *
 *   GET /forecast/{lat},{lng}         now, 48 hours, 8 days
 *   GET /forecast/{lat},{lng},{time}  that moment, the 24 hours and the day that hold it
 *   GET /geocode/json?latlng={lat},{lng}
 *   GET /ip/json
 *   GET /pep/gcc                      (the country-code lookup, reached as an HTTP proxy)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {

    public static final int DEFAULT_PORT = 18765;

    // city, region (administrative_area_level_1), country, country code, latitude, longitude, time zone
    private static final String[][] CITIES = {
            {"Hanoi", "Hanoi", "Vietnam", "VN", "21.0285", "105.8542", "Asia/Ho_Chi_Minh"},
            {"Ho Chi Minh City", "Ho Chi Minh City", "Vietnam", "VN", "10.8231", "106.6297", "Asia/Ho_Chi_Minh"},
            {"London", "England", "United Kingdom", "GB", "51.5074", "-0.1278", "Europe/London"},
            {"Paris", "Ile-de-France", "France", "FR", "48.8566", "2.3522", "Europe/Paris"},
            {"Berlin", "Berlin", "Germany", "DE", "52.52", "13.405", "Europe/Berlin"},
            {"Moscow", "Moscow", "Russia", "RU", "55.7558", "37.6173", "Europe/Moscow"},
            {"Cairo", "Cairo Governorate", "Egypt", "EG", "30.0444", "31.2357", "Africa/Cairo"},
            {"Lagos", "Lagos", "Nigeria", "NG", "6.5244", "3.3792", "Africa/Lagos"},
            {"Mumbai", "Maharashtra", "India", "IN", "19.076", "72.8777", "Asia/Kolkata"},
            {"Tokyo", "Tokyo", "Japan", "JP", "35.6762", "139.6503", "Asia/Tokyo"},
            {"Sydney", "New South Wales", "Australia", "AU", "-33.8688", "151.2093", "Australia/Sydney"},
            {"New York", "New York", "United States", "US", "40.7128", "-74.006", "America/New_York"},
            {"Chicago", "Illinois", "United States", "US", "41.8781", "-87.6298", "America/Chicago"},
            {"Los Angeles", "California", "United States", "US", "34.0522", "-118.2437", "America/Los_Angeles"},
            {"Mexico City", "Mexico City", "Mexico", "MX", "19.4326", "-99.1332", "America/Mexico_City"},
            {"Sao Paulo", "Sao Paulo", "Brazil", "BR", "-23.5505", "-46.6333", "America/Sao_Paulo"},
    };

    // start of the caller's address -> city
    private static final String[][] IP_PLACES = {
            {"127.", "Hanoi"}, {"0:0:0:0:0:0:0:1", "Hanoi"}, {"10.", "London"}, {"192.168.", "New York"},
            {"172.", "Sydney"},
    };

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts on the loopback address; port 0 takes a free one (getAddress().getPort()).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/forecast/", exchange -> reply(exchange, "forecast"));
        server.createContext("/geocode/json", exchange -> reply(exchange, "geocode"));
        server.createContext("/ip/json", exchange -> reply(exchange, "ip"));
        server.createContext("/pep/gcc", exchange -> reply(exchange, "country code"));
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, String kind) throws IOException {
        int status = 200;
        Object body;
        try {
            if (kind.equals("forecast")) {
                String[] args = exchange.getRequestURI().getPath().substring("/forecast/".length()).split(",");
                body = forecast(Double.parseDouble(args[0]), Double.parseDouble(args[1]),
                        args.length > 2 ? Long.valueOf(args[2]) : null);
            } else if (kind.equals("geocode")) {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                String[] latLng = query.substring(query.indexOf("latlng=") + 7).split("[,&]");
                body = geocode(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            } else {
                body = ipLocation(exchange.getRemoteAddress().getAddress().getHostAddress());
                if (kind.equals("country code")) body = ((Map<?, ?>) body).get("country_code");
            }
        } catch (RuntimeException e) {
            status = e instanceof IllegalStateException ? 404 : 400;
            body = map("error", String.valueOf(e.getMessage()));
        }
        // a string reply (the country code) goes as plain text, the rest as JSON
        boolean text = body instanceof String;
        byte[] bytes = (text ? (String) body : json(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (text ? "text/plain" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- forecast

    static Map<String, Object> forecast(double lat, double lng, Long askedTime) {
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new IllegalArgumentException("bad latitude/longitude");
        long time = askedTime != null ? askedTime : System.currentTimeMillis() / 1000;
        ZoneId zone = zoneOf(lat, lng);
        LocalDate today = Instant.ofEpochSecond(time).atZone(zone).toLocalDate();
        List<Object> hours = new ArrayList<>();
        long firstHour = askedTime != null ? today.atStartOfDay(zone).toEpochSecond() : time - time % 3600;
        for (int i = 0; i < (askedTime != null ? 24 : 48); i++) {
            hours.add(conditions(lat, lng, firstHour + i * 3600L));
        }
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < (askedTime != null ? 1 : 8); i++) {
            days.add(day(lat, lng, today.plusDays(i), zone));
        }
        // Unlike Dark Sky, whose replies can also carry minutely, alerts and flags blocks, this
        // reply holds only the location fields, currently, hourly and daily.
        Map<String, Object> reply = map("latitude", lat, "longitude", lng, "timezone", zone.getId(),
                "offset", zone.getRules().getOffset(Instant.ofEpochSecond(time)).getTotalSeconds() / 3600.0);
        reply.put("currently", conditions(lat, lng, time));
        reply.put("hourly", block(hours));
        reply.put("daily", block(days));
        return reply;
    }

    /**
     * The weather at one place and moment. w, in [-1, 1], is the moving weather (fronts passing
     * every few days, in a phase of the place): it brings clouds, damp, rain, wind and low pressure.
     */
    static Map<String, Object> conditions(double lat, double lng, long time) {
        double days = time / 86400.0;
        double phase1 = lat * 0.7 + lng * 0.3, phase2 = lat * 0.2 - lng * 0.9;
        double w = 0.6 * Math.sin(2 * Math.PI * days / 4.7 + phase1) + 0.4 * Math.sin(2 * Math.PI * days / 2.3 + phase2);
        double solarHour = ((time % 86400) / 3600.0 + lng / 15 + 48) % 24;
        double afternoon = Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        double sunHeight = sunHeight(lat, lng, time);

        double cloudCover = clamp(0.45 + 0.5 * w, 0, 1);
        double humidity = clamp(0.6 + 0.3 * w - 0.15 * afternoon, 0.05, 1);
        double celsius = 28 - 0.006 * lat * lat + 0.2 * lat * seasonCos(time)
                + (3 + 3 * (1 - cloudCover)) * afternoon - 2 * w;
        double precipProbability = clamp((w - 0.35) * 1.6, 0, 1);
        double precipIntensity = 0.15 * precipProbability * precipProbability;
        double windSpeed = 4 + 4 * (1 + Math.sin(2 * Math.PI * days / 3.1 + phase2)) + 6 * Math.max(0, w);
        double fahrenheit = celsius * 9 / 5 + 32;
        String precipType = celsius <= 0 ? "snow" : celsius <= 2 ? "sleet" : "rain";

        String icon;
        if (precipProbability >= 0.5) icon = precipType;
        else if (windSpeed >= 15) icon = "wind";
        else if (humidity >= 0.95 && windSpeed < 6) icon = "fog";
        else if (cloudCover >= 0.75) icon = "cloudy";
        else icon = (cloudCover >= 0.35 ? "partly-cloudy-" : "clear-") + (sunHeight > 0 ? "day" : "night");

        Map<String, Object> data = map("time", time, "summary", summary(icon, precipIntensity, cloudCover), "icon", icon);
        data.put("precipIntensity", round(precipIntensity, 4));
        data.put("precipProbability", round(precipProbability, 2));
        // precipType is set even when precipIntensity is zero, so the app always finds a rain,
        // sleet or snow value; Dark Sky leaves the field out when there is no precipitation.
        data.put("precipType", precipType);
        data.put("temperature", round(fahrenheit, 2));
        data.put("apparentTemperature", round(apparent(fahrenheit, humidity, windSpeed), 2));
        data.put("dewPoint", round(dewPoint(celsius, humidity) * 9 / 5 + 32, 2));
        data.put("humidity", round(humidity, 2));
        data.put("pressure", round(1013 - 12 * w, 1));
        data.put("windSpeed", round(windSpeed, 2));
        data.put("windBearing", (int) ((Math.toDegrees(phase1) + days * 40) % 360 + 360) % 360);
        data.put("cloudCover", round(cloudCover, 2));
        data.put("uvIndex", (int) Math.round(Math.max(0, sunHeight) * 11 * (1 - 0.6 * cloudCover)));
        data.put("ozone", round(300 + 30 * Math.sin(2 * Math.PI * days / 365.2422 + lat), 1));
        return data;
    }

    /**
     * One local day: its noon's conditions with the day's extremes, sun times and moon phase.
     */
    static Map<String, Object> day(double lat, double lng, LocalDate date, ZoneId zone) {
        long start = date.atStartOfDay(zone).toEpochSecond(), end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        Map<String, Object> noon = conditions(lat, lng, start + 12 * 3600);
        Map<String, Object> data = new LinkedHashMap<>(noon);
        data.put("time", start);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, apparentMin = min, apparentMax = max;
        double precipProbability = 0;
        for (long t = start; t < end; t += 3600) {
            Map<String, Object> hour = conditions(lat, lng, t);
            double temperature = (Double) hour.get("temperature"), apparent = (Double) hour.get("apparentTemperature");
            if (temperature < min) { min = temperature; data.put("temperatureMinTime", t); }
            if (temperature > max) { max = temperature; data.put("temperatureMaxTime", t); }
            apparentMin = Math.min(apparentMin, apparent);
            apparentMax = Math.max(apparentMax, apparent);
            precipProbability = Math.max(precipProbability, (Double) hour.get("precipProbability"));
        }
        if (precipProbability >= 0.5) data.put("icon", noon.get("precipType"));
        data.put("summary", summary((String) data.get("icon"), (Double) noon.get("precipIntensity"), (Double) noon.get("cloudCover")));
        data.put("precipProbability", precipProbability);
        // Each day carries only temperatureMin, temperatureMax and their times; Dark Sky's daily
        // data also have temperatureHigh and temperatureLow with their own times, which this
        // server never sends.
        data.put("temperatureMin", min);
        data.put("temperatureMax", max);
        data.put("apparentTemperatureMin", apparentMin);
        data.put("apparentTemperatureMax", apparentMax);
        // half the daylight, from the sun's declination at the place's solar noon
        long solarNoon = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond() + Math.round((12 - lng / 15) * 3600);
        double cosHalfDay = -Math.tan(Math.toRadians(lat)) * Math.tan(declination(solarNoon));
        // The clamp gives a value even where the sun never rises or never sets. In polar night,
        // halfDay is 0, so sunrise and sunset both fall at solar noon. In midnight sun, halfDay is
        // 12 hours, so they lie a full day apart. Dark Sky leaves these fields undefined on such
        // days.
        long halfDay = Math.round(Math.toDegrees(Math.acos(clamp(cosHalfDay, -1, 1))) / 15 * 3600);
        data.put("sunriseTime", solarNoon - halfDay);
        data.put("sunsetTime", solarNoon + halfDay);
        // lunation fraction since the new moon of 2000-01-06 18:14 UTC
        data.put("moonPhase", round(((solarNoon - 947182440L) / 86400.0 / 29.530588853 % 1 + 1) % 1, 2));
        return data;
    }

    private static Map<String, Object> block(List<Object> data) {
        Map<String, Integer> counts = new HashMap<>();
        String icon = null;
        for (Object item : data) {
            String each = (String) ((Map<?, ?>) item).get("icon");
            counts.put(each, counts.containsKey(each) ? counts.get(each) + 1 : 1);
            if (icon == null || counts.get(each) > counts.get(icon)) icon = each;
        }
        return map("summary", summary(icon, 0.05, 0.5), "icon", icon, "data", data);
    }

    private static String summary(String icon, double precipIntensity, double cloudCover) {
        boolean light = precipIntensity < 0.02;
        switch (icon) {
            case "rain": return light ? "Light Rain" : "Rain";
            case "snow": return light ? "Light Snow" : "Snow";
            case "sleet": return "Sleet";
            case "wind": return "Windy";
            case "fog": return "Foggy";
            case "cloudy": return cloudCover >= 0.9 ? "Overcast" : "Mostly Cloudy";
            case "partly-cloudy-day": case "partly-cloudy-night": return "Partly Cloudy";
            default: return "Clear";
        }
    }

    // cosine of the time of year, 1 in mid-July (the north's warmest), -1 in mid-January
    private static double seasonCos(long time) {
        return Math.cos(2 * Math.PI * (time / 86400.0 - 10957 - 200) / 365.2422);
    }

    private static double declination(long time) {
        return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (time / 86400.0 - 10957 - 80) / 365.2422);
    }

    // sine of the sun's height over the horizon
    private static double sunHeight(double lat, double lng, long time) {
        double hourAngle = Math.toRadians(((time % 86400) / 3600.0 + lng / 15 - 12) * 15);
        double phi = Math.toRadians(lat), delta = declination(time);
        return Math.sin(phi) * Math.sin(delta) + Math.cos(phi) * Math.cos(delta) * Math.cos(hourAngle);
    }

    // wind chill below 50 deg F, heat index above 80 deg F (NWS formulas), deg F and mph
    private static double apparent(double f, double humidity, double mph) {
        if (f <= 50 && mph > 3) {
            double v = Math.pow(mph, 0.16);
            return 35.74 + 0.6215 * f - 35.75 * v + 0.4275 * f * v;
        }
        if (f >= 80) {
            double r = humidity * 100;
            return -42.379 + 2.04901523 * f + 10.14333127 * r - 0.22475541 * f * r - 0.00683783 * f * f
                    - 0.05481717 * r * r + 0.00122874 * f * f * r + 0.00085282 * f * r * r - 0.00000199 * f * f * r * r;
        }
        return f;
    }

    // Magnus formula, deg C
    private static double dewPoint(double celsius, double humidity) {
        double g = Math.log(humidity) + 17.62 * celsius / (243.12 + celsius);
        return 243.12 * g / (17.62 - g);
    }

    // the time zone of the nearest city within 1500 km, else the whole hours of the longitude
    private static ZoneId zoneOf(double lat, double lng) {
        String[] city = nearest(lat, lng);
        if (distanceKm(lat, lng, city) < 1500) return ZoneId.of(city[6]);
        int hours = (int) Math.round(lng / 15);
        return ZoneId.of(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
    }

    // ---- places

    static Map<String, Object> geocode(double lat, double lng) {
        String[] city = nearest(lat, lng);
        List<Object> components = Arrays.asList(
                map("long_name", city[0], "short_name", city[0], "types", Arrays.asList("locality", "political")),
                map("long_name", city[1], "short_name", city[1], "types", Arrays.asList("administrative_area_level_1", "political")),
                map("long_name", city[2], "short_name", city[3], "types", Arrays.asList("country", "political")));
        Map<String, Object> result = map("formatted_address", city[0] + ", " + city[1] + ", " + city[2],
                "address_components", components, "geometry", map("location",
                        map("lat", Double.parseDouble(city[4]), "lng", Double.parseDouble(city[5]))));
        // Every valid query gets exactly one result, the nearest table city, with status OK, even
        // far out at sea. Google's reverse geocoding returns several results, from street level up
        // to country, and answers ZERO_RESULTS where it finds no address.
        return map("results", Arrays.asList(result), "status", "OK");
    }

    static Map<String, Object> ipLocation(String address) {
        for (String[] place : IP_PLACES) {
            if (address.startsWith(place[0])) {
                for (String[] city : CITIES) {
                    if (city[0].equals(place[1])) {
                        return map("city", city[0], "country", city[2], "country_code", city[3],
                                "latitude", Double.parseDouble(city[4]), "longitude", Double.parseDouble(city[5]));
                    }
                }
            }
        }
        throw new IllegalStateException("no place known for " + address);
    }

    private static String[] nearest(double lat, double lng) {
        String[] best = CITIES[0];
        for (String[] city : CITIES) {
            if (distanceKm(lat, lng, city) < distanceKm(lat, lng, best)) best = city;
        }
        return best;
    }

    private static double distanceKm(double lat, double lng, String[] city) {
        double lat2 = Math.toRadians(Double.parseDouble(city[4])), lat1 = Math.toRadians(lat);
        double dLng = Math.toRadians(Double.parseDouble(city[5]) - lng);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- JSON

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) out.append(out.length() > 1 ? "," : "").append(json(item));
            return out.append(']').toString();
        }
        if (value instanceof String) return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        return String.valueOf(value);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }
}

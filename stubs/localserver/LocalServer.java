/*
 * Stand-in for the outside services that the app asks (no weather, IP-location, geocoding or photo
 * service can be had here): a small HTTP server on a free loopback port. It answers the paths that
 * data.remote.UrlBuilder builds, each answer computed from the request: a Dark Sky-shaped forecast
 * (Forecast), a key and the caller's location by network address, Google Geocoding-shaped search and
 * reverse geocoding over the app's own city lists (assets/cities) and a few more places, a Flickr
 * photos.search-shaped photo list with the placeholder photos it names, and a plain-text country code.
 * start(Context) is the one helper that starts it and points the app's settings at it.
 */
package localserver;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.utility.SharedPreference;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Apart from /ipgeo, the key is never checked, so a missing or wrong key still gets data, unlike
 * Google Geocoding and Flickr, which refuse such requests.
 */
public class LocalServer {

    /** A city of the lists; admin is its region (the city itself when the list names none). */
    static class Place {
        String city_name;
        String country_name;
        String admin;
        double latitude;
        double longitude;

        String name() {
            return admin == null ? city_name + ", " + country_name : city_name + ", " + admin + ", " + country_name;
        }
    }

    /** Places beside the app's lists, so that a search finds more than one. */
    private static final String EXTRA_PLACES = "["
            + "{city_name:'Paris',admin:'Texas',country_name:'United States',latitude:33.6609,longitude:-95.5555},"
            + "{city_name:'Parma',admin:'Emilia-Romagna',country_name:'Italy',latitude:44.8015,longitude:10.3279},"
            + "{city_name:'Chicago',admin:'Illinois',country_name:'United States',latitude:41.8781,longitude:-87.6298}]";

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final List<Place> places = new ArrayList<>();
    private final String apiKey = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> countryCodes = new HashMap<>();

    /** Setting: the city that the caller's network address is placed in (ipgeo, country code). */
    public volatile String networkCity = "Paris";
    /** Setting: every answer is a junk page instead of its data. */
    public volatile boolean junk = false;

    private LocalServer(Context context) throws IOException {
        for (String file : context.getAssets().list("cities")) {
            try (InputStream in = context.getAssets().open("cities/" + file)) {
                places.addAll(parsePlaces(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        }
        places.addAll(parsePlaces(EXTRA_PLACES));
        for (String code : Locale.getISOCountries()) {
            countryCodes.put(new Locale("", code).getDisplayCountry(Locale.ENGLISH), code);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server and points SERVER_URL, COUNTRY_CODE_URL and PHOTO_URL at it. */
    public static LocalServer start(Context context) throws IOException {
        LocalServer localServer = new LocalServer(context);
        String base = localServer.baseUrl();
        SharedPreference.setString(context, "SERVER_URL", base);
        SharedPreference.setString(context, "COUNTRY_CODE_URL", base + "countrycode");
        SharedPreference.setString(context, "PHOTO_URL", base + "photos/farm%s/");
        return localServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static List<Place> parsePlaces(String json) {
        return GSON.fromJson(json, new TypeToken<List<Place>>() { }.getType());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Object json = null;
        String text = null;
        byte[] image = null;
        try {
            if (path.startsWith("/forecast/")) {
                String[] parts = path.substring("/forecast/".length()).split(",");
                long time = parts.length > 2 ? Long.parseLong(parts[2]) : System.currentTimeMillis() / 1000;
                json = Forecast.build(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), time, parts.length > 2);
            } else if (path.equals("/apikey")) {
                text = apiKey;
            } else if (path.equals("/ipgeo")) {
                json = networkLocation(apiKey.equals(query.get("key")));
            } else if (path.equals("/countrycode")) {
                text = countryCode(findCity(networkCity).country_name);
            } else if (path.equals("/geocode/json")) {
                json = geocode(query.get("address"), query.get("latlng"));
            } else if (path.equals("/flickr")) {
                json = photoSearch(query.get("text"), query.get("tags"));
            } else if (path.startsWith("/photos/")) {
                // Only the last path segment is read, so any farm or server in the path gives the
                // same image, unlike Flickr's static photo hosts, which need the photo's own
                // server.
                image = photo(path.substring(path.lastIndexOf('/') + 1));
            }
        } catch (RuntimeException e) {
            // Any bad request gets a plain-text 400 carrying the exception text, where Google
            // Geocoding answers a malformed request with a JSON status such as INVALID_REQUEST.
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (junk) {
            send(exchange, 200, "text/html", "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (json != null) {
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        } else if (text != null) {
            send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } else if (image != null) {
            send(exchange, 200, "image/jpeg", image);
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private String countryCode(String countryName) {
        String code = countryCodes.get(countryName);
        return code != null ? code : countryName.substring(0, 2).toUpperCase(Locale.ROOT);
    }

    private Place findCity(String city) {
        for (Place place : places) {
            if (place.city_name.equalsIgnoreCase(city)) {
                return place;
            }
        }
        throw new IllegalArgumentException("No city " + city);
    }

    /** The caller's location as an Address; a wrong key gets no coordinates. */
    private Map<String, Object> networkLocation(boolean keyValid) {
        Place place = findCity(networkCity);
        Map<String, Object> address = new LinkedHashMap<>();
        if (!keyValid) {
            address.put("message", "Invalid API key");
            return address;
        }
        address.put("city", place.city_name);
        address.put("country", place.country_name);
        address.put("country_code", countryCode(place.country_name));
        address.put("latitude", place.latitude);
        address.put("longitude", place.longitude);
        return address;
    }

    /** Places whose name holds the address text, or the place nearest to latlng. */
    private Map<String, Object> geocode(String address, String latlng) {
        List<Object> results = new ArrayList<>();
        if (address != null) {
            // names that start with the text first, then those that hold it elsewhere
            String text = address.trim().toLowerCase(Locale.ROOT);
            List<Object> inside = new ArrayList<>();
            for (Place place : places) {
                String name = place.name().toLowerCase(Locale.ROOT);
                if (!text.isEmpty() && name.contains(text)) {
                    (name.startsWith(text) ? results : inside).add(result(place));
                }
            }
            results.addAll(inside);
        } else {
            String[] position = latlng.split(",");
            double latitude = Double.parseDouble(position[0]);
            double longitude = Double.parseDouble(position[1]);
            Place nearest = null;
            for (Place place : places) {
                if (nearest == null || distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) {
                    nearest = place;
                }
            }
            // Reverse geocoding always yields exactly one result, the nearest listed place, where
            // Google returns several results of differing precision for one position.
            results.add(result(nearest));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("results", results);
        reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return reply;
    }

    private static double distance(Place place, double latitude, double longitude) {
        double dLng = (place.longitude - longitude) * Math.cos(Math.toRadians(latitude));
        return (place.latitude - latitude) * (place.latitude - latitude) + dLng * dLng;
    }

    private Map<String, Object> result(Place place) {
        String admin = place.admin != null ? place.admin : place.city_name;
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", place.latitude);
        location.put("lng", place.longitude);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("formatted_address", place.name());
        // The region's short_name repeats its long name, where Google abbreviates regions such as
        // US states (Texas gives TX).
        result.put("address_components", Arrays.asList(
                component(place.city_name, place.city_name, "locality"),
                component(admin, admin, "administrative_area_level_1"),
                component(place.country_name, countryCode(place.country_name), "country")));
        // geometry holds only location, without the location_type and viewport that Google's
        // results carry.
        result.put("geometry", Map.of("location", location));
        return result;
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        Map<String, Object> component = new LinkedHashMap<>();
        component.put("long_name", longName);
        component.put("short_name", shortName);
        component.put("types", Arrays.asList(type, "political"));
        return component;
    }

    /** Three photos for the text and tags; the photos' ids give their colours (photo()). */
    private static Map<String, Object> photoSearch(String text, String tags) {
        List<Object> photos = new ArrayList<>();
        // Any non-blank text gets three photos, whatever it says, and blank text gets none. Tags
        // only change the seed and, for "night", the secrets.
        if (text != null && !text.trim().isEmpty()) {
            int seed = Math.abs((text + tags).hashCode() % 1000000);
            for (int i = 0; i < 3; i++) {
                Map<String, Object> photo = new LinkedHashMap<>();
                photo.put("id", String.valueOf(seed * 10 + i));
                photo.put("owner", "localserver");
                photo.put("secret", "night".equals(tags) ? "n" + i : "d" + i);
                photo.put("server", String.valueOf(100 + i));
                photo.put("farm", i + 1);
                photo.put("title", text);
                photos.add(photo);
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("page", 1);
        page.put("pages", 1);
        // perpage equals the count (3 or 0), where Flickr reports the requested page size, 100 by
        // default.
        page.put("perpage", photos.size());
        page.put("total", photos.size());
        page.put("photo", photos);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("photos", page);
        reply.put("stat", "ok");
        return reply;
    }

    /** A plain JPEG of one colour, from "{id}_{secret}.jpg": darker for a night photo. */
    private static byte[] photo(String file) {
        String[] parts = file.replace(".jpg", "").split("_");
        float hue = (Long.parseLong(parts[0]) % 360) / 360f;
        BufferedImage image = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.5f, parts[1].startsWith("n") ? 0.3f : 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

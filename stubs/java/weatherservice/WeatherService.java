package weatherservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the weather data service that the app reads (its real server can't be had here).
 * It listens on 127.0.0.1, port 80 (http) and 443 (https), for both of the app's hosts, which a
 * hosts file points here. {@code /jsonservice/<name>.json.php} answers from the data folder's
 * {@code <name>.json}, or {@code <name>.nl.json} for {@code lang=nl}; it refuses (403) a hashcode
 * that is not the current month's. {@code forecast_v6} answers with the zone of the request's
 * {@code cp}, or the zone nearest to its {@code lat}/{@code lng}. {@code /media/<name>.png} is a
 * plain generated picture. The data folder is read at each request from the system property
 * {@code weather.data}, so that a run can point the service at other data.
 */
public class WeatherService {
    private static boolean started;

    /** Starts the service once, with the keystore of system property weather.keystore. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("weather.keystore"), "changeit".toCharArray())));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", WeatherService::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "weather-service");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
        } catch (BindException alreadyRunning) {
            // Another class loader of this JVM started it.
        }
        started = true;
    }

    private static SSLContext sslContext(String keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/jsonservice/") && path.endsWith(".json.php")) {
                if (!monthHash().equals(query.get("hashcode"))) {
                    send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String name = path.substring("/jsonservice/".length(), path.length() - ".json.php".length());
                File dir = new File(System.getProperty("weather.data", "stubs/data"));
                File file = new File(dir, name + ("nl".equals(query.get("lang")) ? ".nl.json" : ".json"));
                if (!file.isFile()) {
                    file = new File(dir, name + ".json");
                }
                if (!file.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                if (name.equals("forecast_v6")) {
                    body = oneZone(new String(body, StandardCharsets.UTF_8), query).getBytes(StandardCharsets.UTF_8);
                }
                send(exchange, 200, "application/json; charset=utf-8", body);
            } else if (path.startsWith("/media/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", picture(path));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** The hashcode the app sends: the MD5 of month, "MB$" and year. */
    static String monthHash() throws Exception {
        Calendar now = Calendar.getInstance();
        byte[] digest = MessageDigest.getInstance("MD5").digest(((now.get(Calendar.MONTH) + 1) + "MB$" + now.get(Calendar.YEAR)).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Keeps the zone of the postcode cp, else the one nearest to lat/lng, else the first. */
    private static String oneZone(String json, Map<String, String> query) {
        JsonObject response = new Gson().fromJson(json, JsonObject.class);
        JsonArray zones = response.getAsJsonArray("zones");
        JsonElement chosen = zones.get(0);
        double best = Double.MAX_VALUE;
        for (JsonElement zone : zones) {
            JsonObject z = zone.getAsJsonObject();
            if (query.containsKey("cp")) {
                if (z.get("cpost").getAsString().equals(query.get("cp"))) {
                    chosen = zone;
                }
            } else if (query.containsKey("lat") && query.containsKey("lng")) {
                double dLat = z.get("lat").getAsDouble() - Double.parseDouble(query.get("lat"));
                double dLng = z.get("lng").getAsDouble() - Double.parseDouble(query.get("lng"));
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    chosen = zone;
                }
            }
        }
        JsonArray one = new JsonArray();
        one.add(chosen);
        response.add("zones", one);
        return response.toString();
    }

    /** A plain picture whose colour follows its name, with a lighter block in its middle. */
    private static byte[] picture(String path) throws IOException {
        int hash = path.hashCode();
        BufferedImage image = new BufferedImage(120, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        Color color = new Color(64 + (hash & 0x7f), 64 + ((hash >> 8) & 0x7f), 64 + ((hash >> 16) & 0x7f), 170);
        g.setColor(color);
        g.fillRect(0, 0, 120, 100);
        g.setColor(color.brighter().brighter());
        g.fillRect(30, 25, 60, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

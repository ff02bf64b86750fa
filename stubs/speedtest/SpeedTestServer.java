// Stand-in for the speed test's outside servers: the server-list API
// (http://www.speedtest.net/api/js/servers) and the test server it lists. One HTTP server on
// 127.0.0.1 serves the list (its sites, all this server under the host name the request used,
// with the distance from the client's lat/lon, 0/0 when the request gives none), download files
// (/speedtest/randomNxN.jpg: N*N bytes) and an upload sink (/speedtest/upload.php: answers
// size=<bytes received>).
package speedtest;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SpeedTestServer {
    /** The sites this server answers as: name, latitude, longitude. */
    static final Object[][] SITES = {{"North", 60.0, 0.0}, {"South", -40.0, 0.0}, {"Equator", 0.0, 10.0}};
    static final Pattern FILE = Pattern.compile("/speedtest/random(\\d+)x\\1\\.jpg");
    static final byte[] NOISE = new byte[65536];

    static {
        new Random().nextBytes(NOISE);
    }

    /** Starts the server on 127.0.0.1 at the port (80 for the URLs the app names). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/js/servers", new HttpHandler() {
            @Override public void handle(HttpExchange ex) throws IOException {
                servers(ex);
            }
        });
        server.createContext("/speedtest/", new HttpHandler() {
            @Override public void handle(HttpExchange ex) throws IOException {
                speedtest(ex);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "speedtest-stand-in");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
        return server;
    }

    static void servers(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        double lat = param(ex, "lat"), lon = param(ex, "lon");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] site : SITES) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("url", "http://" + host + "/speedtest/upload.php");
            entry.put("lat", site[1]);
            entry.put("lon", site[2]);
            entry.put("distance", Math.round(km(lat, lon, (Double) site[1], (Double) site[2])));
            entry.put("name", site[0]);
            entry.put("sponsor", "Speed test stand-in");
            entry.put("host", host);
            list.add(entry);
        }
        answer(ex, 200, new Gson().toJson(list).getBytes(StandardCharsets.UTF_8));
    }

    static void speedtest(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher file = FILE.matcher(path);
        if (path.equals("/speedtest/upload.php")) {
            long size = 0;
            byte[] buf = new byte[65536];
            try (InputStream in = ex.getRequestBody()) {
                for (int n; (n = in.read(buf)) > 0; ) size += n;
            }
            answer(ex, 200, ("size=" + size).getBytes(StandardCharsets.UTF_8));
        } else if (file.matches()) {
            // Any N is served, as N*N random bytes that are not a JPEG image, while the real test
            // servers send actual image files.
            long side = Long.parseLong(file.group(1)), left = side * side;
            ex.sendResponseHeaders(200, left);
            try (OutputStream out = ex.getResponseBody()) {
                for (int n; left > 0; left -= n) {
                    n = (int) Math.min(left, NOISE.length);
                    out.write(NOISE, 0, n);
                }
            }
        } else {
            answer(ex, 404, new byte[0]);
        }
    }

    static double param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getQuery();
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([-0-9.]+)").matcher(query == null ? "" : query);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stand-in for the online translation service that ci.TranslationTask calls: a small HTTP server
// on 127.0.0.1 that hands the posted text to Debian's apertium for the requested language pair
// (two-letter codes, e.g. en and es, become apertium's mode eng-spa), and answers an error with
// apertium's message for a pair that is not installed.
package translation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

public class TranslationServer {
    public static final int PORT = 18089;

    /** Starts the server unless one already listens on the port. */
    public static void start() throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/translate", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                TranslationServer.handle(exchange);
            }
        });
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        int status = 400;
        byte[] body;
        try {
            String mode = iso3(query.get("from")) + "-" + iso3(query.get("to"));
            Process process = new ProcessBuilder("apertium", "-u", mode).start();
            try (OutputStream in = process.getOutputStream()) {
                exchange.getRequestBody().transferTo(in);
            }
            byte[] out = process.getInputStream().readAllBytes();
            byte[] err = process.getErrorStream().readAllBytes();
            if (process.waitFor() == 0) status = 200;
            body = new String(status == 200 ? out : err, StandardCharsets.UTF_8).trim().getBytes(StandardCharsets.UTF_8);
        } catch (MissingResourceException | InterruptedException e) {
            body = ("Unknown language pair " + query.get("from") + "-" + query.get("to")).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String iso3(String code) {
        if (code == null || code.isEmpty()) throw new MissingResourceException("no language", "Locale", "");
        return new Locale(code).getISO3Language();
    }
}

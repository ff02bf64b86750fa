/*
 * Runs one HTTP translation request off the main thread. execute starts a new thread that POSTs
 * the text as the body, with the language codes as query parameters, and then posts the outcome to
 * the main looper. A 200 answer goes to onTranslated with the body text; any other status goes to
 * onError with the error body, and a network failure goes to onError with "Network Error".
 * callback is read only when the result is delivered, after the request has ended.
 */
package ci;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends a text to the translation service for one language pair (two-letter codes). The request
 * runs on its own thread, and the callback gets the answer on the main thread.
 */
public class TranslationTask {
    public static final String SERVICE_URL = "http://translator.litevpn.test:18089/translate";
    public String from;
    public String to;
    public String text;
    public Callback callback;

    public interface Callback {
        void onTranslated(String translation);

        void onError(String message);
    }

    public TranslationTask(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                String answer;
                try {
                    // Only the two codes go into the URL, each URL-encoded; the text travels in
                    // the body as UTF-8 plain text.
                    HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE_URL + "?from=" + URLEncoder.encode(from, "UTF-8")
                            + "&to=" + URLEncoder.encode(to, "UTF-8")).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    // Closing the output stream ends the request body before the status is read.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(text.getBytes(StandardCharsets.UTF_8));
                    }
                    // Any status other than 200 counts as a failure, including the other 2xx
                    // codes.
                    ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    // On failure the server's error body becomes the onError message, and a null
                    // error stream gives "Translation failed" instead.
                    InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                    answer = in == null ? "Translation failed" : read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    // IOException covers connection, write and read failures alike, so they all
                    // show the same message.
                    answer = "Network Error";
                }
                // Copied into finals so that the main-thread Runnable can capture them.
                final boolean translated = ok;
                final String result = answer;
                // Delivery goes through the main looper because the callbacks change views, which
                // only the main thread may do.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (translated) callback.onTranslated(result);
                        else callback.onError(result);
                    }
                });
            }
        }).start();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Bytes are collected first and decoded once at the end, so a UTF-8 character split across
        // two 4096-byte chunks is still decoded whole.
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        in.close();
        return buffer.toString("UTF-8");
    }
}

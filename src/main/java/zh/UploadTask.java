/*
 * Measures upload speed on its own thread. It streams one random 64 KiB chunk over a single HTTP
 * request until stopped or TEST_MS passes, checks the reply, and posts to the SpeedView on the
 * main thread. An error still leads on to the rate and onUploadComplete.
 */
package zh;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import gf.AppGlobals;
import vh.SpeedView;

/**
 * Uploads data to the server's upload URL for TEST_MS, counting uploadedBytes, and reports
 * onUploadComplete with finalRate (Mb/s); a failure reports onTestError first.
 */
public class UploadTask extends Thread {
    static final long TEST_MS = 3000;
    /**
     * Static, so one counter serves every instance, and each start resets it.
     */
    public static volatile long uploadedBytes;
    private final String url;
    private final SpeedView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    public volatile boolean stopped;
    public volatile long startTime;
    public double elapsedSeconds;
    public double finalRate;

    public UploadTask(String url, SpeedView view) {
        this.url = url;
        this.view = view;
    }

    @Override
    public synchronized void start() {
        uploadedBytes = 0;
        startTime = System.currentTimeMillis();
        super.start();
    }

    @Override
    public void run() {
        byte[] chunk = new byte[65536];
        // Filled once and then sent again on every write.
        new Random().nextBytes(chunk);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            // Chunked streaming sends the body as it is written, without buffering all of it to
            // learn a length first.
            connection.setChunkedStreamingMode(chunk.length);
            try (OutputStream out = connection.getOutputStream()) {
                while (!stopped && System.currentTimeMillis() - startTime < TEST_MS) {
                    out.write(chunk);
                    // Counted once write returns, which may mean the bytes are only buffered
                    // locally and not yet received.
                    uploadedBytes += chunk.length;
                }
            }
            // Read after the body's stream is closed; any code but 200 is handled like a network
            // failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload answered " + connection.getResponseCode());
            }
        } catch (IOException e) {
            AppGlobals.reportError(e);
            if (!stopped) main.post(new Runnable() {
                @Override
                public void run() {
                    view.onTestError();
                }
            });
        }
        // The elapsed time includes waiting for the response. Example: 1,500,000 bytes over 2 s
        // gives 1.5 * 8 / 2 = 6.0 Mb/s, and zero seconds gives 0.
        double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
        finalRate = seconds > 0 ? round(uploadedBytes / 1000000.0 * 8.0 / seconds, 2) : 0;
        if (!stopped) main.post(new Runnable() {
            @Override
            public void run() {
                view.onUploadComplete();
            }
        });
    }

    public double round(double value, int places) {
        // Rounds HALF_UP to the given decimal places, starting from the double's shortest decimal
        // string.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}

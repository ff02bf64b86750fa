/*
 * Measures download speed on its own thread. start resets the counters, run fetches the test file
 * repeatedly until stopped or out of time, and the result is posted to the SpeedView on the main
 * thread. rate can be polled while the test runs, since the byte count and start time are
 * volatile.
 */
package zh;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;

import gf.AppGlobals;
import vh.SpeedView;

/**
 * Downloads the server's test file from its base URL, again and again for TEST_MS, and reports
 * onDownloadComplete with finalRate (Mb/s); a failure reports onTestError first.
 */
public class DownloadTask extends Thread {
    static final long TEST_MS = 3000;
    private final String baseUrl;
    private final SpeedView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    public volatile boolean stopped;
    public volatile long startTime;
    public volatile long downloadedBytes;
    public double finalRate;

    public DownloadTask(String baseUrl, SpeedView view) {
        this.baseUrl = baseUrl;
        this.view = view;
    }

    @Override
    public synchronized void start() {
        // Reset before the thread exists, so rate polled right after start never sees a previous
        // run's bytes or start time.
        downloadedBytes = 0;
        startTime = System.currentTimeMillis();
        super.start();
    }

    private boolean testing() {
        return !stopped && System.currentTimeMillis() - startTime < TEST_MS;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[65536];
        try {
            while (testing()) {
                // Opens a fresh stream each pass, so a file that finishes before TEST_MS is
                // fetched again.
                try (InputStream in = new URL(baseUrl + "random4000x4000.jpg").openStream()) {
                    // testing is checked before each read, so counting stops within one 64 KiB
                    // read of the deadline. read returns -1 at the end of the file, which ends the
                    // pass.
                    for (int n; testing() && (n = in.read(buffer)) > 0; ) downloadedBytes += n;
                }
            }
        } catch (IOException e) {
            AppGlobals.reportError(e);
            // Posted to the main looper, so SpeedView runs on the UI thread; after stopped is set,
            // nothing is posted.
            if (!stopped) main.post(new Runnable() {
                @Override
                public void run() {
                    view.onTestError();
                }
            });
        }
        // Computed even after an error, so onDownloadComplete still finds the rate of the bytes
        // that did arrive.
        finalRate = rate();
        if (!stopped) main.post(new Runnable() {
            @Override
            public void run() {
                view.onDownloadComplete();
            }
        });
    }

    /** The rate so far, in Mb/s. */
    public double rate() {
        double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
        // Example: 3,000,000 bytes in 3 s gives 3 * 8 / 3 = 8.0 Mb/s. Zero elapsed seconds gives 0
        // instead of dividing by zero.
        return seconds > 0 ? round(downloadedBytes / 1000000.0 * 8.0 / seconds, 2) : 0;
    }

    public double round(double value, int places) {
        // BigDecimal.valueOf starts from the double's shortest decimal string, so 2.675 rounds
        // HALF_UP to 2.68 rather than slipping to 2.67.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}

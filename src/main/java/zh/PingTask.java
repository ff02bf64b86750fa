/*
 * Measures latency on its own thread and posts the three figures to the SpeedView on the main
 * thread once all count attempts are done.
 */
package zh;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;

import vh.SpeedView;

/**
 * Pings the host count times (an ICMP echo, or a TCP echo where ICMP isn't allowed) and reports
 * the mean ping and jitter (ms) of the answered pings, and the loss (%).
 */
public class PingTask extends Thread {
    static final int TIMEOUT_MS = 1000;
    private final String host;
    private final int count;
    private final SpeedView view;

    public PingTask(String host, int count, SpeedView view) {
        this.host = host;
        this.count = count;
        this.view = view;
    }

    @Override
    public void run() {
        // last stays -1 until the first answered ping, so jitter starts adding only from the
        // second one.
        double total = 0, jitter = 0, last = -1;
        int answered = 0;
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            boolean reached;
            try {
                // The name is looked up on every attempt, and that time counts toward ms. An
                // unknown host throws an IOException and counts as lost.
                reached = InetAddress.getByName(host).isReachable(TIMEOUT_MS);
            } catch (IOException e) {
                reached = false;
            }
            // A lost attempt still spends up to TIMEOUT_MS but adds to none of the totals.
            double ms = (System.nanoTime() - start) / 1e6;
            if (reached) {
                // Example: answered pings of 10, 14 and 12 ms sum gaps of 4 and 2, giving jitter
                // (4 + 2) / 2 = 3 and ping 12.
                if (last >= 0) jitter += Math.abs(ms - last);
                last = ms;
                total += ms;
                answered++;
            }
        }
        double ping = answered == 0 ? 0 : total / answered;
        // One or no answered ping leaves no gap between pings, so the jitter is 0.
        double meanJitter = answered < 2 ? 0 : jitter / (answered - 1);
        // Example: count 4 with 3 answered gives 25. A count of 0 gives 0.0 / 0, which is NaN.
        double loss = 100.0 * (count - answered) / count;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.onPingResult(ping, meanJitter, loss);
            }
        });
    }
}

/*
 * Drops repeat clicks: one listener keeps the time of its last handled click, so every view it is
 * attached to shares one window, and only a click at least window milliseconds after that time
 * reaches onDebouncedClick.
 */
package base;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener shared by several views: the first click of each window is handled, later
 * clicks on any of the views within the window are dropped.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private final long window;
    private long lastClick;

    public DebouncedClickListener(long window) {
        this.window = window;
        // Starting at minus the window lets the first click through: with window 500 and a click
        // at 0, 0 - (-500) = 500 is not below 500.
        this.lastClick = -window;
    }

    public abstract void onDebouncedClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < window) {
            return;
        }
        // Only handled clicks move lastClick, so clicks that are dropped do not extend the window.
        lastClick = now;
        onDebouncedClick(view);
    }
}

/*
 * Fans each event or message out to every registered status callback, skipping callbacks that have
 * gone away.
 */
package vpn.control.ipc;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events and messages sent to the VPN service on to its status callbacks. It is called
 * both on binder threads and on the control executor.
 */
public class VpnEventReporter {
    private static final String TAG = "VpnEventReporter";
    /**
     * CopyOnWriteArrayList lets binder threads and the executor add, remove and iterate at the
     * same time. Each loop walks a snapshot, so a callback removed mid-loop may still get the
     * current event.
     */
    final List<VpnStatusCallback> callbacks = new CopyOnWriteArrayList<>();

    public void sendEvent(int event, Bundle extras) {
        for (VpnStatusCallback callback : callbacks) {
            try {
                callback.onEvent(event, extras);
            } catch (RemoteException e) {
                // Logged and skipped, so one dead callback does not keep the rest from hearing the
                // event.
                Log.w(TAG, "status callback gone", e);
            }
        }
    }

    public void sendMessage(String title, String text) {
        for (VpnStatusCallback callback : callbacks) {
            try {
                callback.onMessage(title, text);
            } catch (RemoteException e) {
                // Same rule as for events: the loop goes on to the remaining callbacks.
                Log.w(TAG, "status callback gone", e);
            }
        }
    }

    /** Drops every status callback. */
    public void clear() {
        callbacks.clear();
    }
}

/*
 * Keeps at most one connection. connect tears down any previous connection, moves through
 * CONNECTING to CONNECTED, and records server, session and start time only after the greeting
 * exchange succeeds. Every line sent goes through exchange, which pushes byte counts to stats
 * callbacks. Every failure goes through fail, which tells the error listeners and then the
 * caller's callback. disconnect keeps serverInfo and the transport, while cleanup forgets both.
 */
package vpn.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vpn.callback.OptionalCallback;
import vpn.control.ipc.ServerInfo;
import vpn.control.ipc.VpnControlServiceImpl;
import vpn.control.ipc.VpnErrorCallback;
import vpn.control.ipc.VpnEventReporter;
import vpn.control.ipc.VpnState;
import vpn.control.ipc.VpnStateCallback;
import vpn.control.ipc.VpnStatsCallback;
import vpn.session.ConnectRequest;
import vpn.session.SessionInfo;
import vpn.transport.VpnTransport;

/**
 * The app's VPN service: it holds the connection to the VPN server, its state and its listeners,
 * and hands out the control binder. All but protect and eventReporter is used on the
 * control executor only, one task at a time; listeners are called there too.
 */
public class LiteVpnService extends VpnService {
    private static final String TAG = "LiteVpnService";
    /**
     * Passed to transport.connect as the limit for reaching the server.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * Has its own thread-safe list, because binder threads use it as well as the executor.
     */
    public final VpnEventReporter eventReporter = new VpnEventReporter();
    /**
     * Plain ArrayLists, safe to use only from the control executor.
     */
    public final List<VpnStateCallback> stateListeners = new ArrayList<>();
    public final List<VpnStatsCallback> statsCallbacks = new ArrayList<>();
    public final List<VpnErrorCallback> errorListeners = new ArrayList<>();
    /**
     * Volatile because getState reads it from binder threads without the executor.
     */
    public volatile VpnState state = VpnState.IDLE;
    /**
     * Set only by a successful connect, kept through disconnect and failed connects, and nulled by
     * cleanup.
     */
    public ServerInfo serverInfo;
    /**
     * Set by a successful connect and cleared by every disconnect, so it is non-null whenever the
     * state is CONNECTED; startSession relies on that.
     */
    public SessionInfo sessionInfo;
    /** The options of the last connect, read by property key. */
    public Bundle options = Bundle.EMPTY;
    /**
     * Counts successful connects only, since failures return before the increment.
     */
    public int connections;
    /** The last connection's transport, kept after disconnect for its byte counts. */
    public VpnTransport transport;
    /**
     * Elapsed-realtime stamp of the last successful connect, used by duration.
     */
    private long connectedAt;
    private VpnControlServiceImpl control;

    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind only, so every client shares one control object and one
        // executor.
        if (control == null) {
            control = new VpnControlServiceImpl(this);
        }
        return control;
    }

    /** Connects to the request's server; the callback and the listeners hear how it went. */
    public void connect(String name, ConnectRequest request, Bundle options, OptionalCallback callback) {
        // A null request fails without touching the current connection or state.
        if (request == null) {
            fail("no connect request", callback);
            return;
        }
        // Closes any previous connection first, so listeners hear IDLE and then CONNECTING.
        disconnect();
        setState(VpnState.CONNECTING);
        transport = new VpnTransport();
        try {
            // Protected before connecting, so the connection's own packets go around the tunnel
            // instead of into it.
            protect(transport.socket);
            transport.connect(request.server, CONNECT_TIMEOUT_MS);
            // Sends the location as the greeting; exchange also pushes the first byte counts to
            // stats callbacks.
            exchange("HELLO " + request.location);
        } catch (Exception e) {
            // Closes the half-open transport and returns to IDLE. The transport object stays, so
            // its counts remain readable, and serverInfo still names the previous server.
            disconnect();
            fail("cannot reach " + request.server + ": " + e, callback);
            return;
        }
        // Options are replaced only on success, and null becomes Bundle.EMPTY, so readers never
        // see null.
        this.options = options != null ? options : Bundle.EMPTY;
        serverInfo = new ServerInfo(request.server, request.location);
        sessionInfo = new SessionInfo(name, request.server, request.location);
        connectedAt = SystemClock.elapsedRealtime();
        connections++;
        // CONNECTED is set after the fields, so listeners and later queries see the new server and
        // session.
        setState(VpnState.CONNECTED);
        callback.complete();
    }

    /** Starts a new session under this name on the open connection. */
    public void startSession(String name, OptionalCallback callback) {
        // send reports its own errors, so the session is renamed only when the line went through.
        if (send("SESSION " + name, callback)) {
            // Keeps the server and location and replaces only the name.
            sessionInfo = new SessionInfo(name, sessionInfo.server, sessionInfo.location);
            callback.complete();
        }
    }

    public void sendCommand(String command, String argument, OptionalCallback callback) {
        // Example: command "A" with argument "b" sends "A b"; a null argument sends "A" alone.
        if (send(argument != null ? command + " " + argument : command, callback)) {
            callback.complete();
        }
    }

    public void disconnect() {
        // The transport is null before the first connect and after cleanup.
        if (transport != null) {
            transport.close();
        }
        sessionInfo = null;
        // setState stays silent if already IDLE, so repeated disconnects notify listeners once.
        setState(VpnState.IDLE);
    }

    /** Disconnects and forgets the last connection: its server and byte counts. */
    public void cleanup() {
        disconnect();
        // Drops the transport, so the traffic counts read 0 and 0, and serverInfo, so server
        // queries get the empty ServerInfo.
        transport = null;
        serverInfo = null;
    }

    public long duration() {
        // Example: connected at 10000 ms elapsed and asked at 70000 ms gives 60000. Any state
        // other than CONNECTED gives 0. elapsedRealtime keeps counting through device sleep.
        return state == VpnState.CONNECTED ? SystemClock.elapsedRealtime() - connectedAt : 0L;
    }

    private boolean send(String line, OptionalCallback callback) {
        // Not connected: only the caller hears, while the error listeners and the connection are
        // left alone.
        if (state != VpnState.CONNECTED) {
            callback.error("not connected");
            return false;
        }
        try {
            exchange(line);
            return true;
        } catch (IOException e) {
            // Disconnects before fail, so listeners hear IDLE before the error.
            disconnect();
            fail("connection lost: " + e, callback);
            return false;
        }
    }

    private void exchange(String line) throws IOException {
        transport.exchange(line);
        // A listener's RemoteException is logged, and the remaining listeners still get the
        // counts.
        for (VpnStatsCallback callback : statsCallbacks) {
            try {
                callback.onTrafficUpdate(transport.bytesRx, transport.bytesTx);
            } catch (RemoteException e) {
                Log.w(TAG, "listener gone", e);
            }
        }
    }

    private void setState(VpnState newState) {
        // Notifies only on a real change.
        if (state != newState) {
            state = newState;
            for (VpnStateCallback listener : stateListeners) {
                try {
                    listener.onStateChanged(newState);
                } catch (RemoteException e) {
                    Log.w(TAG, "listener gone", e);
                }
            }
        }
    }

    private void fail(String message, OptionalCallback callback) {
        Log.w(TAG, message);
        // Error listeners hear the message first, then the caller's callback.
        for (VpnErrorCallback listener : errorListeners) {
            try {
                listener.onError(message);
            } catch (RemoteException e) {
                Log.w(TAG, "listener gone", e);
            }
        }
        callback.error(message);
    }

    public static <T extends IInterface> void add(List<T> listeners, T listener) {
        // A null listener is ignored. Adding the same listener twice keeps both entries, so it is
        // called twice per event.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Removes each registration of this listener. */
    public static <T extends IInterface> void remove(List<T> listeners, T listener) {
        // removeAll with a singleton drops every entry equal to the listener, which undoes
        // duplicate adds.
        listeners.removeAll(Collections.singleton(listener));
    }
}

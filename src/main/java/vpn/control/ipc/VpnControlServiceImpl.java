/*
 * Turns each control call into work for LiteVpnService. Queries and listener changes are wrapped
 * in task objects, and their Future is awaited. Calls with a command callback wrap it as an
 * OptionalCallback and only queue a Runnable. getState and protectSocket bypass the executor: the
 * first reads the volatile state field, and the second runs on the calling thread.
 */
package vpn.control.ipc;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import vpn.callback.OptionalCallback;
import vpn.service.LiteVpnService;
import vpn.session.ConnectRequest;
import vpn.session.SessionInfo;

/**
 * The control binder of the VPN service. Each call runs as a task on one executor thread, in
 * order; calls that wait for their task block the caller until it is done, and connect,
 * startSession and sendCommand only queue theirs and report through the callback. Listeners and
 * callbacks are called on the executor thread, so they must not wait on this binder.
 */
public class VpnControlServiceImpl extends VpnControlService.VpnControlStub {
    private static final String TAG = "VpnControlServiceImpl";
    /**
     * A single thread means tasks never overlap, and that is what lets LiteVpnService keep plain
     * lists and fields without locks. The daemon flag keeps this thread from holding the VM open.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "vpn-control");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Package-private, so the task classes reach the service through impl.vpnService.
     */
    final LiteVpnService vpnService;

    public VpnControlServiceImpl(LiteVpnService vpnService) {
        this.vpnService = vpnService;
    }

    /** Waits for the task and returns its result; a task's failure is thrown on. */
    <T> T await(Future<T> future) {
        try {
            // Blocks the calling thread. Called from the executor thread itself, it would wait on
            // a task queued behind the running one, and that task would never start.
            return future.get();
        } catch (ExecutionException e) {
            // Rethrows with the task's own exception as the cause, so the caller sees what failed
            // rather than the ExecutionException wrapper.
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so the flag is set again
            // before throwing.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    <T> T awaitResult(Future<T> future) {
        return await(future);
    }

    private OptionalCallback callback(VpnCommandCallback callback) {
        // A null callback becomes OptionalCallback.EMPTY, so the service always has a callback
        // object to call complete or error on.
        return callback != null ? new CallbackAdapter(callback) : OptionalCallback.EMPTY;
    }

    @Override
    public ServerInfo getServerInfo() {
        // Queued like the other work, so it answers after any connect queued earlier and sees that
        // connect's server.
        return awaitResult(executor.submit(new ServerInfoTask(this)));
    }

    @Override
    public VpnState getState() {
        // Read straight from the volatile field without the executor, so it never waits on queued
        // work. It may therefore answer before a queued connect has run.
        return vpnService.state;
    }

    @Override
    public void sendCommand(String command, String argument, Bundle bundle, VpnCommandCallback vpnCommandCallback) {
        // The adapter is built on the calling thread. The method returns as soon as the task is
        // queued, and the outcome arrives later through the callback.
        OptionalCallback callback = callback(vpnCommandCallback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                vpnService.sendCommand(command, argument, callback);
            }
        });
    }

    @Override
    public void connect(String name, String str2, ConnectRequest connectRequest, Bundle bundle, VpnCommandCallback vpnCommandCallback) {
        OptionalCallback callback = callback(vpnCommandCallback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The bundle becomes the connection's options and name becomes the session name;
                // the service closes any current connection first.
                vpnService.connect(name, connectRequest, bundle, callback);
            }
        });
    }

    @Override
    public void startSession(String name, VpnCommandCallback vpnCommandCallback) {
        // The adapter built here is what reaches the service; the task only holds it until it
        // runs.
        executor.execute(new StartSessionTask(this, name, callback(vpnCommandCallback), vpnCommandCallback));
    }

    @Override
    public void disconnect() {
        // Waits for the task, so it has run by the time the call returns.
        await(executor.submit(new DisconnectTask(vpnService)));
    }

    @Override
    public void addStateListener(VpnStateCallback vpnStateCallback) {
        // Each listener change waits for its task, so the task has run before the call returns,
        // and later events are ordered after it.
        await(executor.submit(new AddStateListenerTask(this, vpnStateCallback)));
    }

    @Override
    public void removeStateListener(VpnStateCallback vpnStateCallback) {
        await(executor.submit(new RemoveStateListenerTask(this, vpnStateCallback)));
    }

    @Override
    public void addStatusCallback(VpnStatusCallback vpnStatusCallback) {
        await(executor.submit(new AddStatusCallbackTask(this, vpnStatusCallback)));
    }

    @Override
    public void removeStatusCallback(VpnStatusCallback vpnStatusCallback) {
        await(executor.submit(new RemoveStatusCallbackTask(this, vpnStatusCallback)));
    }

    @Override
    public void addStatsCallback(VpnStatsCallback vpnStatsCallback) {
        await(executor.submit(new AddStatsCallbackTask(this, vpnStatsCallback)));
    }

    @Override
    public void removeStatsCallback(VpnStatsCallback vpnStatsCallback) {
        await(executor.submit(new RemoveStatsCallbackTask(this, vpnStatsCallback)));
    }

    /** Protects the caller's socket; the descriptor here is this side's copy, closed after. */
    @Override
    public boolean protectSocket(ParcelFileDescriptor parcelFileDescriptor) {
        // A null descriptor gives false without reaching the service.
        if (parcelFileDescriptor == null) {
            return false;
        }
        // The descriptor is closed when the block ends. That is after protect has used its raw fd
        // number, which is valid only while the descriptor is open.
        try (parcelFileDescriptor) {
            return vpnService.protect(parcelFileDescriptor.getFd());
        } catch (IOException e) {
            // Closing can throw IOException; the result is then false, whatever protect returned.
            return false;
        }
    }

    @Override
    public void addErrorListener(VpnErrorCallback vpnErrorCallback) {
        await(executor.submit(new AddErrorListenerTask(this, vpnErrorCallback)));
    }

    @Override
    public void removeErrorListener(VpnErrorCallback vpnErrorCallback) {
        await(executor.submit(new RemoveErrorListenerTask(this, vpnErrorCallback)));
    }

    @Override
    public SessionInfo getSessionInfo() {
        return await(executor.submit(new SessionInfoTask(this)));
    }

    /** Reports a command's outcome to the caller's callback. */
    public class CallbackAdapter implements OptionalCallback {
        private final VpnCommandCallback callback;

        public CallbackAdapter(VpnCommandCallback callback) {
            this.callback = callback;
        }

        @Override
        public void complete() {
            try {
                // A RemoteException is logged rather than thrown, so a caller that is gone does
                // not break off the service method that is reporting.
                callback.onComplete();
            } catch (RemoteException e) {
                Log.w(TAG, "command callback gone", e);
            }
        }

        @Override
        public void error(String message) {
            try {
                callback.onError(message);
            } catch (RemoteException e) {
                Log.w(TAG, "command callback gone", e);
            }
        }
    }
}

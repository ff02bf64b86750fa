/*
 * Binder interface for the outcome of one command. Its Stub registers itself under DESCRIPTOR, so
 * asInterface can hand back the same local object.
 */
package vpn.control.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears the outcome of one command: onComplete, or onError with the reason.
 */
public interface VpnCommandCallback extends IInterface {
    /**
     * Reached through CallbackAdapter, which logs a RemoteException instead of passing it on to
     * the service.
     */
    void onComplete() throws RemoteException;

    void onError(String message) throws RemoteException;

    public static abstract class Stub extends Binder implements VpnCommandCallback {
        static final String DESCRIPTOR = "vpn.control.ipc.VpnCommandCallback";

        public Stub() {
            // Attaching under DESCRIPTOR is what lets queryLocalInterface in asInterface return
            // this very object.
            attachInterface(this, DESCRIPTOR);
        }

        public static VpnCommandCallback asInterface(IBinder iBinder) {
            // The VPN service runs in the app's own process, so the binder is the local Stub.
            return iBinder == null ? null : (VpnCommandCallback) iBinder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Binder interface through which LiteVpnService reports each failure message, with a Stub that
 * lets asInterface return the local object.
 */
package vpn.control.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears each error of the VPN connection.
 */
public interface VpnErrorCallback extends IInterface {
    /**
     * Called by LiteVpnService.fail on the control executor, before the failing command's own
     * callback hears the same message.
     */
    void onError(String message) throws RemoteException;

    public static abstract class Stub extends Binder implements VpnErrorCallback {
        static final String DESCRIPTOR = "vpn.control.ipc.VpnErrorCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VpnErrorCallback asInterface(IBinder iBinder) {
            // The VPN service runs in the app's own process, so the binder is the local Stub.
            return iBinder == null ? null : (VpnErrorCallback) iBinder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Binder interface through which LiteVpnService announces state changes, with a Stub that lets
 * asInterface return the local object.
 */
package vpn.control.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears each change of the VPN state.
 */
public interface VpnStateCallback extends IInterface {
    /**
     * Called by LiteVpnService.setState, on the control executor, only when the state really
     * changes.
     */
    void onStateChanged(VpnState state) throws RemoteException;

    public static abstract class Stub extends Binder implements VpnStateCallback {
        static final String DESCRIPTOR = "vpn.control.ipc.VpnStateCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VpnStateCallback asInterface(IBinder iBinder) {
            // The VPN service runs in the app's own process, so the binder is the local Stub.
            return iBinder == null ? null : (VpnStateCallback) iBinder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Binder interface through which LiteVpnService pushes the transport's byte counts, with a Stub
 * that lets asInterface return the local object.
 */
package vpn.control.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears the byte counts each time traffic passes the VPN connection.
 */
public interface VpnStatsCallback extends IInterface {
    /**
     * Called after every line LiteVpnService exchanges, including the connect greeting, with the
     * transport's current counts.
     */
    void onTrafficUpdate(long bytesRx, long bytesTx) throws RemoteException;

    public static abstract class Stub extends Binder implements VpnStatsCallback {
        static final String DESCRIPTOR = "vpn.control.ipc.VpnStatsCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VpnStatsCallback asInterface(IBinder iBinder) {
            // The VPN service runs in the app's own process, so the binder is the local Stub.
            return iBinder == null ? null : (VpnStatsCallback) iBinder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Binder interface for the events and messages that VpnEventReporter fans out, with a Stub that
 * lets asInterface return the local object.
 */
package vpn.control.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears the events and messages that the VPN service's event reporter passes on.
 */
public interface VpnStatusCallback extends IInterface {
    /**
     * May be called on a binder thread or on the control executor, whichever thread called
     * VpnEventReporter. A RemoteException thrown here is logged there, and the other callbacks
     * still hear the event.
     */
    void onEvent(int event, Bundle extras) throws RemoteException;

    void onMessage(String title, String text) throws RemoteException;

    public static abstract class Stub extends Binder implements VpnStatusCallback {
        static final String DESCRIPTOR = "vpn.control.ipc.VpnStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VpnStatusCallback asInterface(IBinder iBinder) {
            // The VPN service runs in the app's own process, so the binder is the local Stub.
            return iBinder == null ? null : (VpnStatusCallback) iBinder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

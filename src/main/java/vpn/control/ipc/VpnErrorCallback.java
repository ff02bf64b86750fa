package vpn.control.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hears each error of the VPN connection.
 */
public interface VpnErrorCallback extends IInterface {
    void onError(String message) throws RemoteException;

    public static abstract class Stub extends Binder implements VpnErrorCallback {
        static final String DESCRIPTOR = "vpn.control.ipc.VpnErrorCallback";
        static final int TRANSACTION_onError = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VpnErrorCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof VpnErrorCallback ? (VpnErrorCallback) local : new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == TRANSACTION_onError) {
                parcel.enforceInterface(DESCRIPTOR);
                onError(parcel.readString());
                parcel2.writeNoException();
                return true;
            }
            return super.onTransact(i, parcel, parcel2, i2);
        }

        static class Proxy implements VpnErrorCallback {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onError(String message) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(message);
                    mRemote.transact(TRANSACTION_onError, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}

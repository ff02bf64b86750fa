package vpn.control.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hears the byte counts each time traffic passes the VPN connection.
 */
public interface VpnStatsCallback extends IInterface {
    void onTrafficUpdate(long bytesRx, long bytesTx) throws RemoteException;

    public static abstract class Stub extends Binder implements VpnStatsCallback {
        static final String DESCRIPTOR = "vpn.control.ipc.VpnStatsCallback";
        static final int TRANSACTION_onTrafficUpdate = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VpnStatsCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof VpnStatsCallback ? (VpnStatsCallback) local : new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == TRANSACTION_onTrafficUpdate) {
                parcel.enforceInterface(DESCRIPTOR);
                long bytesRx = parcel.readLong();
                onTrafficUpdate(bytesRx, parcel.readLong());
                parcel2.writeNoException();
                return true;
            }
            return super.onTransact(i, parcel, parcel2, i2);
        }

        static class Proxy implements VpnStatsCallback {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onTrafficUpdate(long bytesRx, long bytesTx) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeLong(bytesRx);
                    obtain.writeLong(bytesTx);
                    mRemote.transact(TRANSACTION_onTrafficUpdate, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}

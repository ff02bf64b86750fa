package vpn.control.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hears the events and messages that the VPN service's event reporter passes on.
 */
public interface VpnStatusCallback extends IInterface {
    void onEvent(int event, Bundle extras) throws RemoteException;

    void onMessage(String title, String text) throws RemoteException;

    public static abstract class Stub extends Binder implements VpnStatusCallback {
        static final String DESCRIPTOR = "vpn.control.ipc.VpnStatusCallback";
        static final int TRANSACTION_onEvent = 1;
        static final int TRANSACTION_onMessage = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VpnStatusCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof VpnStatusCallback ? (VpnStatusCallback) local : new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case TRANSACTION_onEvent: {
                    parcel.enforceInterface(DESCRIPTOR);
                    int event = parcel.readInt();
                    onEvent(event, parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
                    parcel2.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessage: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String title = parcel.readString();
                    onMessage(title, parcel.readString());
                    parcel2.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        static class Proxy implements VpnStatusCallback {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onEvent(int event, Bundle extras) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(event);
                    if (extras != null) {
                        obtain.writeInt(1);
                        extras.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onEvent, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onMessage(String title, String text) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(title);
                    obtain.writeString(text);
                    mRemote.transact(TRANSACTION_onMessage, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}

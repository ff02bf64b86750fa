/*
 * Defines a binder IPC contract for controlling a VPN service from another process, with a client
 * proxy that flattens each call into a Parcel and a server stub that unpacks it and dispatches to
 * the implementation. A caller holding a remote IBinder wraps it in VpnControlProxy. Each proxy
 * method writes the interface token and its arguments, transacts with a numeric code, then reads
 * any exception and result from the reply. On the server, VpnControlStub.onTransact switches on
 * that code, checks the token, reads the arguments back, and either calls the implementation
 * directly or submits a task to impl.executor. The proxy's write order and onTransact's read order
 * must match field for field, and both sides must use the same transaction numbers.
 */
package vpn.control.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import vpn.callback.OptionalCallback;
import vpn.config.StartParams;
import vpn.session.ConnectRequest;
import vpn.session.SessionInfo;

/**
 * Every method declares RemoteException because a call through the proxy can fail in the binder
 * transport, for instance when the serving process has died, and because readException rethrows
 * exceptions recorded by the server.
 */
public interface VpnControlService extends IInterface {
    ServerInfo getServerInfo() throws RemoteException;

    VpnState getState() throws RemoteException;

    /**
     * The server hands this call straight to VpnControlServiceImpl.sendCommand on the binder
     * thread rather than submitting a task, so the caller's wait lasts as long as that method
     * runs.
     */
    void sendCommand(String command, String argument, Bundle bundle, VpnCommandCallback vpnCommandCallback) throws RemoteException;

    /**
     * The two strings travel in parameter order ahead of the optional ConnectRequest and Bundle.
     * As with sendCommand, the server calls the implementation directly instead of going through
     * impl.executor.
     */
    void connect(String name, String str2, ConnectRequest connectRequest, Bundle bundle, VpnCommandCallback vpnCommandCallback) throws RemoteException;

    /**
     * If the server reads no callback binder, it gives StartSessionTask OptionalCallback.EMPTY in
     * place of an adapter, so the task always receives a non-null OptionalCallback.
     */
    void startSession(String name, VpnCommandCallback vpnCommandCallback) throws RemoteException;

    /**
     * The reply, and so this method's return, is written only after impl.await returns for the
     * DisconnectTask the server submits.
     */
    void disconnect() throws RemoteException;

    /**
     * The listener travels as its binder. The server wraps it again with
     * VpnStateCallback.Stub.asInterface before passing it to the add or remove task.
     */
    void addStateListener(VpnStateCallback vpnStateCallback) throws RemoteException;

    void removeStateListener(VpnStateCallback vpnStateCallback) throws RemoteException;

    void addStatusCallback(VpnStatusCallback vpnStatusCallback) throws RemoteException;

    void removeStatusCallback(VpnStatusCallback vpnStatusCallback) throws RemoteException;

    void addStatsCallback(VpnStatsCallback vpnStatsCallback) throws RemoteException;

    void removeStatsCallback(VpnStatsCallback vpnStatsCallback) throws RemoteException;

    /**
     * Sends a file descriptor, or a lone 0 flag when it is null, and returns the server's boolean
     * decoded from a reply int.
     */
    boolean protectSocket(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;

    void addErrorListener(VpnErrorCallback vpnErrorCallback) throws RemoteException;

    void removeErrorListener(VpnErrorCallback vpnErrorCallback) throws RemoteException;

    /**
     * Returns null when the server writes a 0 flag, which case 24 does when its SessionInfoTask
     * yields null.
     */
    SessionInfo getSessionInfo() throws RemoteException;

    /**
     * Server-side base class. Every case in onTransact casts this to VpnControlServiceImpl, so
     * serving calls works only when the concrete object is a VpnControlServiceImpl or one of its
     * subclasses; any other subclass gets ClassCastException on the first call.
     */
    public static abstract class VpnControlStub extends Binder implements VpnControlService {
        /**
         * Zero leaves FLAG_ONEWAY unset, so every proxy transact here is a synchronous two-way
         * call that blocks until the reply parcel is filled.
         */
        public static final int DEFAULT_FLAGS = 0;
        /**
         * Transaction codes shared by the proxy and onTransact, with each number selecting one
         * case. Changing a value breaks any peer compiled with different numbers. Several cases
         * use bare literals with no constant here, so a new code must be checked against both this
         * list and the case labels to avoid collisions.
         */
        static final int TRANSACTION_addErrorListener = 9;
        static final int TRANSACTION_addStateListener = 6;
        static final int TRANSACTION_addStatsCallback = 7;
        static final int TRANSACTION_addStatusCallback = 8;
        static final int TRANSACTION_connect = 4;
        static final int TRANSACTION_disconnect = 2;
        static final int TRANSACTION_getServerInfo = 17;
        static final int TRANSACTION_getSessionInfo = 24;
        static final int TRANSACTION_getState = 14;
        static final int TRANSACTION_protectSocket = 28;
        static final int TRANSACTION_removeErrorListener = 13;
        static final int TRANSACTION_removeStateListener = 10;
        static final int TRANSACTION_removeStatsCallback = 11;
        static final int TRANSACTION_removeStatusCallback = 12;
        static final int TRANSACTION_send = 25;
        static final int TRANSACTION_sendCommand = 22;
        static final int TRANSACTION_sendMessage = 26;
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_startSession = 5;
        static final int TRANSACTION_stop = 3;

        /**
         * Client side of the contract. It keeps no state besides the remote binder and rebuilds
         * fresh parcels on every call.
         */
        public static class VpnControlProxy implements VpnControlService {
            /**
             * The binder that every transact targets and that asBinder hands back. It is assigned
             * in the constructor and never changed inside this class.
             */
            public IBinder mRemote;

            public VpnControlProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than the proxy, so passing this object where a
                // binder is expected hands over the original remote object.
                return this.mRemote;
            }

            @Override
            public VpnState getState() throws RemoteException {
                // Both parcels come from Android's parcel pool. The finally block recycles them
                // even when transact or readException throws, so none leak back unreturned.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The server's enforceInterface compares this token with its own descriptor.
                    // On a mismatch it throws SecurityException, which the binder records in the
                    // reply and readException rethrows here.
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    this.mRemote.transact(VpnControlStub.TRANSACTION_getState, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    // Rethrows any exception the server recorded. On success it consumes the
                    // no-exception marker, so the next read is the null flag.
                    reply.readException();
                    // Case 14 always writes a 1 flag and then the state's ordinal. For example,
                    // reply ints 1 and 2 take the non-null branch, and VpnState.CREATOR reads from
                    // the data after the flag.
                    return reply.readInt() != 0 ? VpnState.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendCommand(String command, String argument, Bundle bundle, VpnCommandCallback vpnCommandCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    // Write order is command, argument, flag plus bundle, then the callback
                    // binder. This matches the read order in case 22.
                    data.writeString(command);
                    data.writeString(argument);
                    // A nullable Bundle is encoded as a 1 flag followed by its contents, or as a
                    // lone 0. Case 22 reads the flag first and builds a Bundle only when it is
                    // nonzero.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The callback must be a VpnCommandCallback.Stub or null. Any other
                    // implementation fails the cast with ClassCastException before transact runs.
                    data.writeStrongBinder((VpnCommandCallback.Stub) vpnCommandCallback);
                    // Returns once the implementation's sendCommand returns on the server, because
                    // case 22 writes its reply only after that direct call.
                    this.mRemote.transact(VpnControlStub.TRANSACTION_sendCommand, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ServerInfo getServerInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    mRemote.transact(VpnControlStub.TRANSACTION_getServerInfo, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                    // Case 17 always writes a 1 flag before the ServerInfo. A call that gets past
                    // readException therefore returns an object built from the rest of the reply.
                    return reply.readInt() != 0 ? ServerInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void connect(String name, String str2, ConnectRequest connectRequest, Bundle bundle, VpnCommandCallback vpnCommandCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    // Write order is name, str2, flag plus ConnectRequest, flag plus bundle, then
                    // the callback binder. This matches case 4; swapping any two writes shifts
                    // every later read on the server.
                    data.writeString(name);
                    data.writeString(str2);
                    // Example: with connectRequest null and bundle set, the body after the two
                    // strings is int 0, then int 1 and the bundle's contents, then the callback
                    // binder.
                    if (connectRequest != null) {
                        data.writeInt(1);
                        connectRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The same cast rule as sendCommand applies: the callback must be a
                    // VpnCommandCallback.Stub or null.
                    data.writeStrongBinder((VpnCommandCallback.Stub) vpnCommandCallback);
                    // Case 4 calls connect on the implementation directly on the binder thread, so
                    // this returns once that call returns there.
                    this.mRemote.transact(VpnControlStub.TRANSACTION_connect, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startSession(String name, VpnCommandCallback vpnCommandCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    // The name goes before the binder, matching case 5, which reads one string and
                    // then one strong binder.
                    data.writeString(name);
                    data.writeStrongBinder((VpnCommandCallback.Stub) vpnCommandCallback);
                    // The server replies before the session work runs, so this call returns early
                    // and the outcome arrives through the callback.
                    this.mRemote.transact(VpnControlStub.TRANSACTION_startSession, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    // The method carries no arguments beyond the token, and the reply holds only
                    // the exception marker.
                    mRemote.transact(VpnControlStub.TRANSACTION_disconnect, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addStateListener(VpnStateCallback vpnStateCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    // A null listener is written as a null binder rather than rejected here. A
                    // non-null one is sent through its asBinder() result.
                    data.writeStrongBinder(vpnStateCallback != null ? vpnStateCallback.asBinder() : null);
                    mRemote.transact(VpnControlStub.TRANSACTION_addStateListener, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeStateListener(VpnStateCallback vpnStateCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    // Identical to addStateListener except for the code, which routes the binder
                    // to case 10 and its RemoveStateListenerTask.
                    data.writeStrongBinder(vpnStateCallback != null ? vpnStateCallback.asBinder() : null);
                    mRemote.transact(VpnControlStub.TRANSACTION_removeStateListener, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addStatusCallback(VpnStatusCallback statusCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    data.writeStrongBinder(statusCallback != null ? statusCallback.asBinder() : null);
                    // Follows the state-listener pattern, using code 8, which case 8 turns into an
                    // AddStatusCallbackTask.
                    this.mRemote.transact(VpnControlStub.TRANSACTION_addStatusCallback, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeStatusCallback(VpnStatusCallback statusCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    data.writeStrongBinder(statusCallback != null ? statusCallback.asBinder() : null);
                    // Code 12 routes the binder to RemoveStatusCallbackTask through impl.executor
                    // and impl.await.
                    this.mRemote.transact(VpnControlStub.TRANSACTION_removeStatusCallback, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addStatsCallback(VpnStatsCallback vpnStatsCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    data.writeStrongBinder(vpnStatsCallback != null ? vpnStatsCallback.asBinder() : null);
                    // Code 7 reaches case 7, which wraps the binder with
                    // VpnStatsCallback.Stub.asInterface for AddStatsCallbackTask.
                    this.mRemote.transact(VpnControlStub.TRANSACTION_addStatsCallback, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeStatsCallback(VpnStatsCallback vpnStatsCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    data.writeStrongBinder(vpnStatsCallback != null ? vpnStatsCallback.asBinder() : null);
                    // Code 11 reaches RemoveStatsCallbackTask. The reply carries only the
                    // exception marker.
                    this.mRemote.transact(VpnControlStub.TRANSACTION_removeStatsCallback, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean protectSocket(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    // The 0/1 flag lets a null descriptor cross the boundary. Case 28 then passes
                    // null to the implementation's protectSocket.
                    if (parcelFileDescriptor != null) {
                        data.writeInt(1);
                        // With flags 0, writeToParcel does not close this descriptor after
                        // writing, so the caller still holds its own copy.
                        parcelFileDescriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(VpnControlStub.TRANSACTION_protectSocket, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                    // Any nonzero int reads as true. Case 28 writes exactly 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addErrorListener(VpnErrorCallback vpnErrorCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    // Unlike the state, status and stats methods, this casts to
                    // VpnErrorCallback.Stub instead of calling asBinder(). A non-null callback of
                    // any other type therefore throws ClassCastException here.
                    data.writeStrongBinder(vpnErrorCallback != null ? (VpnErrorCallback.Stub) vpnErrorCallback : null);
                    this.mRemote.transact(VpnControlStub.TRANSACTION_addErrorListener, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeErrorListener(VpnErrorCallback vpnErrorCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    // Mirrors addErrorListener, including the Stub cast, but sends code 13 so the
                    // server runs RemoveErrorListenerTask.
                    data.writeStrongBinder(vpnErrorCallback != null ? (VpnErrorCallback.Stub) vpnErrorCallback : null);
                    this.mRemote.transact(VpnControlStub.TRANSACTION_removeErrorListener, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SessionInfo getSessionInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                    mRemote.transact(VpnControlStub.TRANSACTION_getSessionInfo, data, reply, VpnControlStub.DEFAULT_FLAGS);
                    reply.readException();
                    // Unlike getServerInfo, case 24 can write a 0 flag, so null is a normal result
                    // here and not an error.
                    return reply.readInt() != 0 ? SessionInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public VpnControlStub() {
            // attachInterface stores this object with its descriptor, so queryLocalInterface on
            // this binder returns it. That lets same-process callers reach the object without
            // parceling.
            attachInterface(this, "com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query. It bypasses the switch
            // and is answered at the end.
            if (i != IBinder.INTERFACE_TRANSACTION) {
                switch (i) {
                    case TRANSACTION_start /*1*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        // Reads the 0/1 flag and builds a StartParams only when it is nonzero, so
                        // a 0 hands StartTask a null.
                        StartParams startParams = parcel.readInt() != 0 ? StartParams.CREATOR.createFromParcel(parcel) : null;
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // The future from impl.executor.submit goes to impl.await, and
                        // writeNoException is reached only after await returns. If await throws,
                        // the reply never gets the success marker.
                        impl.await(impl.executor.submit(new StartTask(impl, startParams)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_disconnect /*2*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // DisconnectTask, StopTask and CleanupTask are built from impl.vpnService,
                        // while most other tasks take impl itself.
                        impl.await(impl.executor.submit(new DisconnectTask(impl.vpnService)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_stop /*3*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        impl.await(impl.executor.submit(new StopTask(impl.vpnService)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_connect /*4*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        String readString = parcel.readString();
                        String readString2 = parcel.readString();
                        // The ConnectRequest and Bundle flags are read in the same order the proxy
                        // writes them. Reading the bundle flag first would take the ConnectRequest
                        // flag as the bundle's.
                        ConnectRequest connectRequest = parcel.readInt() != 0 ? ConnectRequest.CREATOR.createFromParcel(parcel) : null;
                        Bundle bundle = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
                        // asInterface turns the raw binder back into a callback interface before
                        // the direct connect call.
                        VpnCommandCallback commandCallback = VpnCommandCallback.Stub.asInterface(parcel.readStrongBinder());
                        ((VpnControlServiceImpl) this).connect(readString, readString2, connectRequest, bundle, commandCallback);
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_startSession /*5*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        String readString = parcel.readString();
                        // The string is read before the binder, mirroring startSession's write
                        // order.
                        VpnCommandCallback commandCallback = VpnCommandCallback.Stub.asInterface(parcel.readStrongBinder());
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // impl.new ties the CallbackAdapter to this impl as an inner-class
                        // instance. StartSessionTask also receives the raw commandCallback, which
                        // may be null.
                        OptionalCallback callback = commandCallback != null
                                ? impl.new CallbackAdapter(commandCallback) : OptionalCallback.EMPTY;
                        // runs without waiting for the result
                        impl.executor.execute(new StartSessionTask(impl, readString, callback, commandCallback));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_addStateListener /*6*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        // The listener binder is wrapped back into a VpnStateCallback for
                        // AddStateListenerTask.
                        VpnStateCallback stateCallback = VpnStateCallback.Stub.asInterface(parcel.readStrongBinder());
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // As in the start case, the reply waits until impl.await returns, so when
                        // addStateListener returns on the client, the task's future has already
                        // passed through await.
                        impl.await(impl.executor.submit(new AddStateListenerTask(impl, stateCallback)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_addStatsCallback /*7*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        // The stats binder is rewrapped as a VpnStatsCallback before it is
                        // submitted.
                        VpnStatsCallback statsCallback = VpnStatsCallback.Stub.asInterface(parcel.readStrongBinder());
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        impl.await(impl.executor.submit(new AddStatsCallbackTask(impl, statsCallback)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_addStatusCallback /*8*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        // The status binder is rewrapped as a VpnStatusCallback for
                        // AddStatusCallbackTask.
                        VpnStatusCallback statusCallback = VpnStatusCallback.Stub.asInterface(parcel.readStrongBinder());
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        impl.await(impl.executor.submit(new AddStatusCallbackTask(impl, statusCallback)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_addErrorListener /*9*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        // The error binder is rewrapped with VpnErrorCallback.Stub.asInterface,
                        // mirroring the proxy's Stub cast on the sending side.
                        VpnErrorCallback errorCallback = VpnErrorCallback.Stub.asInterface(parcel.readStrongBinder());
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        impl.await(impl.executor.submit(new AddErrorListenerTask(impl, errorCallback)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_removeStateListener /*10*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnStateCallback stateCallback = VpnStateCallback.Stub.asInterface(parcel.readStrongBinder());
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // Removal follows the same submit-then-await path as registration, with
                        // RemoveStateListenerTask.
                        impl.await(impl.executor.submit(new RemoveStateListenerTask(impl, stateCallback)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_removeStatsCallback /*11*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnStatsCallback statsCallback = VpnStatsCallback.Stub.asInterface(parcel.readStrongBinder());
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // RemoveStatsCallbackTask is submitted and awaited before the success
                        // marker is written.
                        impl.await(impl.executor.submit(new RemoveStatsCallbackTask(impl, statsCallback)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_removeStatusCallback /*12*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnStatusCallback statusCallback = VpnStatusCallback.Stub.asInterface(parcel.readStrongBinder());
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // RemoveStatusCallbackTask is submitted and awaited before the reply is
                        // written.
                        impl.await(impl.executor.submit(new RemoveStatusCallbackTask(impl, statusCallback)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_removeErrorListener /*13*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnErrorCallback errorCallback = VpnErrorCallback.Stub.asInterface(parcel.readStrongBinder());
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // RemoveErrorListenerTask is submitted and awaited before the reply is
                        // written.
                        impl.await(impl.executor.submit(new RemoveErrorListenerTask(impl, errorCallback)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getState /*14*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        // getState is called on the binder thread without impl.executor. The reply
                        // is built by hand as a 1 flag followed by the ordinal; for example, the
                        // first constant gives ints 1 and 0.
                        VpnState vpnState = ((VpnControlServiceImpl) this).getState();
                        parcel2.writeNoException();
                        parcel2.writeInt(1);
                        parcel2.writeInt(vpnState.ordinal());
                        return true;
                    }
                    case 15: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // The long from awaitResult goes into the reply with no null flag, so the
                        // reply is just the marker and eight bytes.
                        long duration = impl.awaitResult(impl.executor.submit(new DurationTask(impl)));
                        parcel2.writeNoException();
                        parcel2.writeLong(duration);
                        return true;
                    }
                    case 16: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // The reply is a 1 flag, then bytesRx, then bytesTx, and a reader must
                        // take the two longs in that order. For example, ints and longs 1, 4096,
                        // 512 put 4096 in bytesRx and 512 in bytesTx.
                        TrafficCounter trafficCounter = impl.awaitResult(impl.executor.submit(new TrafficCounterTask(impl)));
                        parcel2.writeNoException();
                        parcel2.writeInt(1);
                        parcel2.writeLong(trafficCounter.bytesRx);
                        parcel2.writeLong(trafficCounter.bytesTx);
                        return true;
                    }
                    case TRANSACTION_getServerInfo /*17*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        ServerInfo serverInfo = impl.awaitResult(impl.executor.submit(new ServerInfoTask(impl)));
                        parcel2.writeNoException();
                        parcel2.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                        // object as being written as a return value.
                        serverInfo.writeToParcel(parcel2, 1);
                        return true;
                    }
                    case 18: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        // Reads one callback binder and waits on CommandCallbackTask through
                        // impl.await. Nothing is written after the marker.
                        VpnCommandCallback commandCallback = VpnCommandCallback.Stub.asInterface(parcel.readStrongBinder());
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        impl.await(impl.executor.submit(new CommandCallbackTask(impl, commandCallback)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case 19: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        String readString = parcel.readString();
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // Takes one string and writes back the int the task yields, with no null
                        // flag in front of it.
                        int property = impl.awaitResult(impl.executor.submit(new PropertyTask(impl, readString)));
                        parcel2.writeNoException();
                        parcel2.writeInt(property);
                        return true;
                    }
                    case 20: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // Only the bare int from CountTask follows the marker.
                        int count = impl.awaitResult(impl.executor.submit(new CountTask(impl)));
                        parcel2.writeNoException();
                        parcel2.writeInt(count);
                        return true;
                    }
                    case 21: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // Like disconnect and stop, this builds its task from impl.vpnService and
                        // replies only after impl.await returns.
                        impl.await(impl.executor.submit(new CleanupTask(impl.vpnService)));
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_sendCommand /*22*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        String readString = parcel.readString();
                        String readString2 = parcel.readString();
                        Bundle bundle = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
                        VpnCommandCallback commandCallback = VpnCommandCallback.Stub.asInterface(parcel.readStrongBinder());
                        ((VpnControlServiceImpl) this).sendCommand(readString, readString2, bundle, commandCallback);
                        parcel2.writeNoException();
                        return true;
                    }
                    case 23: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // If VersionTask yields null, writeString records a null string and the
                        // reader gets null back.
                        String version = impl.awaitResult(impl.executor.submit(new VersionTask(impl)));
                        parcel2.writeNoException();
                        parcel2.writeString(version);
                        return true;
                    }
                    case TRANSACTION_getSessionInfo /*24*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        VpnControlServiceImpl impl = (VpnControlServiceImpl) this;
                        // impl.await's result is used directly as the SessionInfo. A null result
                        // is encoded as a lone 0 flag, which the proxy turns into null.
                        SessionInfo sessionInfo = impl.await(impl.executor.submit(new SessionInfoTask(impl)));
                        parcel2.writeNoException();
                        if (sessionInfo != null) {
                            parcel2.writeInt(1);
                            sessionInfo.writeToParcel(parcel2, 1);
                        } else {
                            parcel2.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_send /*25*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        // Reads an int and then an optional Bundle, using the same 1/0 flag
                        // convention as the other Bundle arguments.
                        int readInt = parcel.readInt();
                        Bundle bundle = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
                        // Cases 25 to 27 call eventReporter directly on the binder thread, without
                        // going through impl.executor.
                        ((VpnControlServiceImpl) this).vpnService.eventReporter.sendEvent(readInt, bundle);
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_sendMessage /*26*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        String readString = parcel.readString();
                        // Two strings are read in order and passed to sendMessage in that same
                        // order.
                        String readString2 = parcel.readString();
                        ((VpnControlServiceImpl) this).vpnService.eventReporter.sendMessage(readString, readString2);
                        parcel2.writeNoException();
                        return true;
                    }
                    case 27: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        ((VpnControlServiceImpl) this).vpnService.eventReporter.clear();
                        parcel2.writeNoException();
                        return true;
                    }
                    case TRANSACTION_protectSocket /*28*/: {
                        parcel.enforceInterface("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
                        // Mirrors the proxy: a 0 flag gives the implementation a null descriptor.
                        ParcelFileDescriptor parcelFileDescriptor = parcel.readInt() != 0
                                ? ParcelFileDescriptor.CREATOR.createFromParcel(parcel)
                                : null;
                        // protectSocket runs directly on the binder thread. Its boolean is sent as
                        // exactly 1 or 0.
                        boolean protectSocket = ((VpnControlServiceImpl) this).protectSocket(parcelFileDescriptor);
                        parcel2.writeNoException();
                        parcel2.writeInt(protectSocket ? 1 : 0);
                        return true;
                    }
                    default:
                        // Unknown codes fall through to Binder.onTransact, which handles framework
                        // codes such as dump and returns false for the rest, telling the caller
                        // the code was not understood.
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            }
            // Answers the descriptor query with the same string the proxy writes as its interface
            // token.
            parcel2.writeString("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
            return true;
        }
    }
}

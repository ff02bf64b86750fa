/*
 * Checks the VpnControlService binder interface end to end through its proxy, against a local
 * VpnServer. Each test starts a server, creates LiteVpnService and wraps the binder from onBind in
 * VpnControlProxy, so every call goes through Parcel marshalling. The callback stubs each append a
 * short tag to heard, so a test asserts both which events arrived and in what order. Some codes
 * are sent with raw transact calls, and ShadowNetworkUtils records the descriptor that reaches
 * protectFromVpn.
 */
package vpn.control.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import vpn.service.LiteVpnService;
import vpn.session.ConnectRequest;
import vpn.session.SessionInfo;
import vpn.transport.VpnServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnControlServiceTest.ShadowNetworkUtils.class)
public class VpnControlServiceTest {
    /**
     * Synchronized because callbacks may run on threads other than the test's own.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private VpnServer server;
    private String serverName;
    private VpnControlService vpn;

    private final VpnStateCallback.Stub state = new VpnStateCallback.Stub() {
        @Override
        public void onStateChanged(VpnState s) {
            heard.add(s.name());
        }
    };
    private final VpnStatsCallback.Stub stats = new VpnStatsCallback.Stub() {
        @Override
        public void onTrafficUpdate(long rx, long tx) {
            heard.add("stats " + rx + "/" + tx);
        }
    };
    private final VpnErrorCallback.Stub error = new VpnErrorCallback.Stub() {
        @Override
        public void onError(String message) {
            heard.add("error");
        }
    };
    private final VpnStatusCallback.Stub status = new VpnStatusCallback.Stub() {
        @Override
        public void onEvent(int event, Bundle extras) {
            heard.add("event " + event);
        }

        @Override
        public void onMessage(String title, String text) {
            heard.add("message " + title);
        }
    };
    private final VpnCommandCallback.Stub command = new VpnCommandCallback.Stub() {
        @Override
        public void onComplete() {
            heard.add("complete");
        }

        @Override
        public void onError(String message) {
            heard.add("failed");
        }
    };

    @Before
    public void bind() throws Exception {
        server = new VpnServer(0);
        // Built from server.port(), so tests use whatever port the server reports instead of a
        // fixed one.
        serverName = "server.litevpn.test:" + server.port();
        LiteVpnService service = Robolectric.buildService(LiteVpnService.class).create().get();
        vpn = new VpnControlService.VpnControlStub.VpnControlProxy(
                service.onBind(new Intent(RuntimeEnvironment.getApplication(), LiteVpnService.class)));
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /** Connects and waits: every call that awaits the control executor runs after the connect. */
    private SessionInfo connect(ConnectRequest request) throws RemoteException {
        vpn.connect("s1", "test", request, null, command);
        return vpn.getSessionInfo();
    }

    /**
     * Writes the interface token the stub checks, sends an empty body, and rethrows any remote
     * exception. It returns the reply positioned at its first value; neither parcel is recycled.
     */
    private Parcel transact(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(vpn.asBinder().getInterfaceDescriptor());
        vpn.asBinder().transact(code, data, reply, 0);
        reply.readException();
        return reply;
    }

    @Test
    public void connectReportsStateTrafficAndSession() throws Exception {
        vpn.addStateListener(state);
        vpn.addStatsCallback(stats);
        SessionInfo session = connect(new ConnectRequest(serverName, "Paris"));

        // "HELLO Paris\n" is 12 chars, so the traffic update must read 12/12, and it comes between
        // CONNECTING and CONNECTED.
        int sent = "HELLO Paris\n".length();
        assertEquals(List.of("CONNECTING", "stats " + sent + "/" + sent, "CONNECTED", "complete"), heard);
        assertEquals(VpnState.CONNECTED, vpn.getState());
        assertEquals(serverName, vpn.getServerInfo().server);
        assertEquals("Paris", vpn.getServerInfo().location);
        assertEquals(serverName, session.server);
        assertEquals("Paris", session.location);
        // Code 16's reply holds an int 1 and then two longs, both equal to the 12 sent.
        Parcel traffic = transact(16);
        assertEquals(1, traffic.readInt());
        assertEquals(sent, traffic.readLong());
        assertEquals(sent, traffic.readLong());
        // Code 15's long grows by exactly 3000 when the shadow clock moves 3 s, so it is counted
        // in milliseconds on SystemClock.
        long before = transact(15).readLong();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertEquals(before + 3000, transact(15).readLong());
    }

    @Test
    public void unreachableServerOrNoRequestIsAnError() throws Exception {
        vpn.addStateListener(state);
        vpn.addErrorListener(error);
        // An unreachable host goes CONNECTING then back to IDLE, calls the error listener, and
        // fails the command.
        connect(new ConnectRequest("nowhere.litevpn.test:1194", "Paris"));
        assertEquals(List.of("CONNECTING", "IDLE", "error", "failed"), heard);
        assertEquals(VpnState.IDLE, vpn.getState());

        heard.clear();
        // A null request changes no state, reports an error and a failure, and leaves no session.
        assertNull(connect(null));
        assertEquals(List.of("error", "failed"), heard);
        assertEquals(VpnState.IDLE, vpn.getState());
    }

    @Test
    public void startSessionAndSendCommandReportOutcome() throws Exception {
        // Before any connect, both calls fail and no session exists.
        vpn.startSession("s2", command);
        vpn.sendCommand("ping", null, null, command);
        assertNull(vpn.getSessionInfo());
        assertEquals(List.of("failed", "failed"), heard);

        connect(new ConnectRequest(serverName, "Paris"));
        heard.clear();
        vpn.addStatsCallback(stats);
        vpn.startSession("s2", command);
        vpn.sendCommand("ping", "1", null, command);
        assertEquals("s2", vpn.getSessionInfo().name);
        // The byte counts add up over the connection: 12 + "SESSION s2\n" (11) = 23, then 23 +
        // "ping 1\n" (7) = 30. The stats callback is added after connect, so the HELLO update is
        // not heard.
        int sent = "HELLO Paris\n".length() + "SESSION s2\n".length();
        int sent2 = sent + "ping 1\n".length();
        assertEquals(List.of("stats " + sent + "/" + sent, "complete", "stats " + sent2 + "/" + sent2, "complete"), heard);

        heard.clear();
        // Once the server is gone, the next command fails, clears the session and drops the state
        // to IDLE.
        server.close();
        vpn.sendCommand("ping", null, null, command);
        assertNull(vpn.getSessionInfo());
        assertEquals(List.of("failed"), heard);
        assertEquals(VpnState.IDLE, vpn.getState());
    }

    @Test
    public void protectSocketAsksTheVpnService() throws Exception {
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(File.createTempFile("socket", null),
                ParcelFileDescriptor.MODE_READ_ONLY);
        int sent = fd.getFd();
        // As the proxy sends it; Robolectric lets only one copy of a descriptor work, so the
        // sender's copy is closed as it is written.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(vpn.asBinder().getInterfaceDescriptor());
        // A 1 marks the argument as present, ahead of the descriptor.
        data.writeInt(1);
        fd.writeToParcel(data, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        Parcel reply = Parcel.obtain();
        // Code 28 must reply true, and the service must pass the same descriptor number on to
        // protectFromVpn; a null argument returns false.
        vpn.asBinder().transact(28, data, reply, 0);
        reply.readException();
        assertEquals(1, reply.readInt());
        assertEquals(sent, ShadowNetworkUtils.protectedFd);
        assertFalse(vpn.protectSocket(null));
    }

    @Test
    public void removeUndoesAdd() throws Exception {
        vpn.addStateListener(state);
        vpn.addStatsCallback(stats);
        vpn.addStatusCallback(status);
        vpn.addErrorListener(error);
        vpn.removeStateListener(state);
        vpn.removeStatsCallback(stats);
        vpn.removeStatusCallback(status);
        vpn.removeErrorListener(error);

        // With every listener removed, only the per-call command callback is heard: complete for
        // the reachable server, failed for the other. The code-26 transaction with a title and
        // text adds nothing.
        connect(new ConnectRequest(serverName, "Paris"));
        connect(new ConnectRequest("nowhere.litevpn.test:1194", "Paris"));
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(vpn.asBinder().getInterfaceDescriptor());
        data.writeString("title");
        data.writeString("text");
        vpn.asBinder().transact(26, data, Parcel.obtain(), 0);
        assertEquals(List.of("complete", "failed"), heard);
    }

    @Implements(className = "com.android.internal.net.NetworkUtilsInternal", isInAndroidSdk = false)
    public static class ShadowNetworkUtils {
        static int protectedFd = -1;

        @Implementation
        protected static boolean protectFromVpn(int fd) {
            protectedFd = fd;
            return true;
        }
    }
}

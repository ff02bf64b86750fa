/*
 * Connects and disconnects the VPN from the main screen's buttons. It runs against a really bound
 * LiteVpnService and a VpnServer on port 1194, and checks that the state label goes IDLE,
 * CONNECTED, then IDLE.
 */
package tellania.vpn.litevpn.features.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tellania.vpn.litevpn.R;
import vpn.service.LiteVpnService;
import vpn.transport.VpnServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityVpnTest {

    /**
     * Polls at most 500 times, each a 10 ms real sleep for the service's threads plus a looper
     * drain, so about 5 s. The text is returned either way, so on timeout the assertion shows what
     * was on screen.
     */
    private static String shown(TextView view, String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.contentEquals(view.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    @Test
    public void connectAndDisconnectFromTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LiteVpnService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LiteVpnService.class),
                Robolectric.buildService(LiteVpnService.class, intent).create().get().onBind(intent));
        try (VpnServer server = new VpnServer(1194)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Lets the bind callback arrive before the initial label is read.
            shadowOf(Looper.getMainLooper()).idle();
            TextView state = activity.findViewById(R.id.vpn_state);
            assertEquals("IDLE", state.getText().toString());

            activity.findViewById(R.id.vpn_connect).performClick();
            assertEquals("CONNECTED", shown(state, "CONNECTED"));

            activity.findViewById(R.id.vpn_disconnect).performClick();
            assertEquals("IDLE", shown(state, "IDLE"));
        }
    }
}

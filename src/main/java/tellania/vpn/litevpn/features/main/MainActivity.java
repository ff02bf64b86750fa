package tellania.vpn.litevpn.features.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.appcontent.Activities.UnlockAllActivity;
import tellania.vpn.litevpn.translate.Translate_MainActivity;
import vpn.control.ipc.VpnControlService;
import vpn.control.ipc.VpnState;
import vpn.control.ipc.VpnStateCallback;
import vpn.service.LiteVpnService;
import vpn.session.ConnectRequest;

/**
 * The launcher: the app's home screen.
 */
public class MainActivity extends Activity {
    private VpnControlService vpn;
    private TextView vpnState;

    /** Called on the VPN control thread: shows the state on the UI thread. */
    private final VpnStateCallback.Stub vpnStateListener = new VpnStateCallback.Stub() {
        @Override
        public void onStateChanged(VpnState state) {
            runOnUiThread(() -> vpnState.setText(state.name()));
        }
    };

    private final ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder == null) {
                return; // Robolectric's answer when a test registered no service
            }
            vpn = new VpnControlService.VpnControlStub.VpnControlProxy(binder);
            try {
                vpn.addStateListener(vpnStateListener);
                vpnState.setText(vpn.getState().name());
            } catch (RemoteException e) {
                vpnState.setText(e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpn = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.premium_button).setOnClickListener(
                v -> startActivity(new Intent(this, UnlockAllActivity.class)));
        findViewById(R.id.open_translator).setOnClickListener(
                v -> startActivity(new Intent(this, Translate_MainActivity.class)));
        vpnState = findViewById(R.id.vpn_state);
        findViewById(R.id.vpn_connect).setOnClickListener(this::onVpnClick);
        findViewById(R.id.vpn_disconnect).setOnClickListener(this::onVpnClick);
        bindService(new Intent(this, LiteVpnService.class), vpnConnection, BIND_AUTO_CREATE);
    }

    private void onVpnClick(View button) {
        if (vpn == null) {
            return;
        }
        try {
            if (button.getId() == R.id.vpn_connect) {
                vpn.connect(getString(R.string.app_name), null,
                        new ConnectRequest(getString(R.string.vpn_server), getString(R.string.vpn_location)), null, null);
            } else {
                vpn.disconnect();
            }
        } catch (RemoteException e) {
            vpnState.setText(e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (vpn != null) {
                vpn.removeStateListener(vpnStateListener);
            }
        } catch (RemoteException e) {
            // the service is gone, and the listener with it
        }
        unbindService(vpnConnection);
        super.onDestroy();
    }
}

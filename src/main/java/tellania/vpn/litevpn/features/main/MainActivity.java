/*
 * Home screen that binds to the VPN service, shows its state, and connects or disconnects on
 * button taps. It also opens the premium and translator screens and hosts the speed test fragment.
 * The binding yields a proxy that both pushes state changes to a listener and serves direct calls.
 * The attached fragment gets this activity as its host and leaves its result in the public fields.
 * That result is sent to CompleteActivity only while this screen is resumed, either at once or at
 * the next onResume.
 */
package tellania.vpn.litevpn.features.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import qh.SpeedResult;
import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.appcontent.Activities.UnlockAllActivity;
import tellania.vpn.litevpn.features.complete.CompleteActivity;
import tellania.vpn.litevpn.features.main.fragment.speed.SpeedFragmentUpdate;
import tellania.vpn.litevpn.translate.Translate_MainActivity;
import uh.SpeedTestHost;
import vpn.control.ipc.VpnControlService;
import vpn.control.ipc.VpnState;
import vpn.control.ipc.VpnStateCallback;
import vpn.service.LiteVpnService;
import vpn.session.ConnectRequest;

/**
 * The launcher: the app's home screen.
 */
public class MainActivity extends Activity implements SpeedTestHost {
    /**
     * Null before the binding completes and after the service disconnects. Both the click listener
     * and onDestroy check it before calling.
     */
    private VpnControlService vpn;
    private TextView vpnState;

    // Speed test: the fragment hands its result here; it is shown once this screen is resumed.
    public SpeedResult speedResult;
    public double jitter, packetLoss;
    /**
     * speedTestDone marks a result that is waiting to be shown. readyToShowResult is true from
     * onResume until onPause.
     */
    public boolean speedTestDone, waitingForResult, readyToShowResult;

    /** Called on the VPN control thread: shows the state on the UI thread. */
    private final VpnStateCallback.Stub vpnStateListener = new VpnStateCallback.Stub() {
        @Override
        public void onStateChanged(VpnState state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vpnState.setText(state.name());
                }
            });
        }
    };

    private final ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Wraps the raw binder in the proxy through which every later call on the service is
            // made.
            vpn = new VpnControlService.VpnControlStub.VpnControlProxy(binder);
            try {
                // The listener is registered before the first read, so a change between the two
                // calls is still delivered.
                vpn.addStateListener(vpnStateListener);
                vpnState.setText(vpn.getState().name());
            } catch (RemoteException e) {
                // A failed remote call shows the exception text where the state would be.
                vpnState.setText(e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes vpnClick ignore taps until the service connects again.
            vpn = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.premium_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UnlockAllActivity.class));
            }
        });
        findViewById(R.id.open_translator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Translate_MainActivity.class));
            }
        });
        vpnState = findViewById(R.id.vpn_state);
        findViewById(R.id.vpn_connect).setOnClickListener(vpnClick);
        findViewById(R.id.vpn_disconnect).setOnClickListener(vpnClick);
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected runs later, so vpn
        // stays null for a while after onCreate.
        bindService(new Intent(this, LiteVpnService.class), vpnConnection, BIND_AUTO_CREATE);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding another would create a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.speed_container, new SpeedFragmentUpdate()).commit();
        }
    }

    /**
     * One listener serves both buttons, told apart by view id: vpn_connect connects, and any other
     * view disconnects.
     */
    private final View.OnClickListener vpnClick = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            if (vpn == null) {
                return;
            }
            try {
                if (button.getId() == R.id.vpn_connect) {
                    // The connect request is built from the vpn_server and vpn_location string
                    // resources, with the app name as the first argument.
                    vpn.connect(getString(R.string.app_name), null,
                            new ConnectRequest(getString(R.string.vpn_server), getString(R.string.vpn_location)), null, null);
                } else {
                    vpn.disconnect();
                }
            } catch (RemoteException e) {
                vpnState.setText(e.toString());
            }
        }
    };

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for every attached fragment, including one restored after recreation, so the
        // restored fragment also gets its host set.
        if (fragment instanceof SpeedFragmentUpdate) ((SpeedFragmentUpdate) fragment).speedTestHost = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the check, so a result that arrived while paused is shown as soon as the
        // screen returns.
        readyToShowResult = true;
        if (speedTestDone) showSpeedResult();
    }

    @Override
    protected void onPause() {
        readyToShowResult = false;
        super.onPause();
    }

    public void showSpeedResult() {
        // Cleared before the start, so a later resume does not open the result screen a second
        // time.
        speedTestDone = false;
        startActivity(new Intent(this, CompleteActivity.class).putExtra("data", new Gson().toJson(speedResult)));
    }

    @Override
    protected void onDestroy() {
        try {
            // The listener is removed before unbinding, while the proxy can still reach the
            // service.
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

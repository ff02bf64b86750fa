package tellania.vpn.litevpn.features.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import qh.SpeedResult;
import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.features.complete.CompleteActivity;
import tellania.vpn.litevpn.features.main.fragment.speed.SpeedFragmentUpdate;
import uh.SpeedTestHost;

/**
 * The launcher: the app's home screen.
 */
public class MainActivity extends Activity implements SpeedTestHost {

    // Speed test: the fragment hands its result here; it is shown once this screen is resumed.
    public SpeedResult speedResult;
    public double jitter, packetLoss;
    public boolean speedTestDone, waitingForResult, readyToShowResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.speed_container, new SpeedFragmentUpdate()).commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof SpeedFragmentUpdate) ((SpeedFragmentUpdate) fragment).speedTestHost = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        readyToShowResult = true;
        if (speedTestDone) showSpeedResult();
    }

    @Override
    protected void onPause() {
        readyToShowResult = false;
        super.onPause();
    }

    public void showSpeedResult() {
        speedTestDone = false;
        startActivity(new Intent(this, CompleteActivity.class).putExtra("data", new lc.k_2().i(speedResult)));
    }
}

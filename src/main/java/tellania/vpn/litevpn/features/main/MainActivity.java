package tellania.vpn.litevpn.features.main;

import android.app.Activity;
import android.os.Bundle;

import tellania.vpn.litevpn.R;

/**
 * The launcher: the app's home screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}

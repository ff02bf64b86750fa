package tellania.vpn.litevpn.features.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.appcontent.Activities.UnlockAllActivity;
import tellania.vpn.litevpn.translate.Translate_MainActivity;

/**
 * The launcher: the app's home screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.premium_button).setOnClickListener(
                v -> startActivity(new Intent(this, UnlockAllActivity.class)));
        findViewById(R.id.open_translator).setOnClickListener(
                v -> startActivity(new Intent(this, Translate_MainActivity.class)));
    }
}

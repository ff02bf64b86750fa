/*
 * Activity that decodes the SpeedResult JSON from its intent, prints ping, download and upload,
 * and closes from either button. Every exit runs through finish, which raises the shared clearInfo
 * flag. The test-again button also raises restartTest before finishing.
 */
package tellania.vpn.litevpn.features.complete;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.DecimalFormat;

import gf.AppGlobals;
import qh.SpeedResult;
import tellania.vpn.litevpn.R;

/**
 * Shows a speed test's result, passed as JSON under "data". Leaving it clears the speed test
 * screen's gauge; its test-again control asks that screen for a new test.
 */
public class CompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete);
        // Callers must put the result under "data". Gson returns null for a missing extra, and the
        // formatting below reads result's fields.
        SpeedResult result = new Gson().fromJson(getIntent().getStringExtra("data"), SpeedResult.class);
        // "#.##" keeps at most two decimals and drops trailing zeros: 23.456 prints as 23.46, and
        // 10.0 prints as 10.
        DecimalFormat format = new DecimalFormat("#.##");
        ((TextView) findViewById(R.id.txtResult)).setText(getString(R.string.speed_result,
                format.format(result.ping), format.format(result.download), format.format(result.upload)));
        findViewById(R.id.btnTestAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.restartTest = true;
                finish();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Overridden so that back presses and both buttons, which all end in finish, set
        // clearInfo.
        AppGlobals.clearInfo = true;
        super.finish();
    }
}

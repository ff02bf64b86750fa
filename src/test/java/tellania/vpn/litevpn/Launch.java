/*
 * Walks the real screens end to end in one Robolectric run. It binds a created LiteVpnService so
 * the main screen's bindService gets a real binder, and starts the translation and speed-test
 * servers. It then opens the launcher activity and alternates clicks with idleUntil polling,
 * dumping the visible text through print and collect after each step. The VpnServer on port 1194
 * stays open for the whole sequence and is closed by try-with-resources.
 */
package tellania.vpn.litevpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import speedtest.SpeedTestServer;
import translation.TranslationServer;
import vpn.service.LiteVpnService;
import vpn.transport.VpnServer;

/**
 * Starts the app in Robolectric as the launcher does, with the stand-ins running, and prints what
 * the screen shows: at start, after Connect, after a speed test, and after Disconnect. Kept out of
 * the normal test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TranslationServer.start();
        SpeedTestServer.start(80);
        Intent bind = new Intent(app, LiteVpnService.class);
        // Registering the binder under the service's component name hands this instance's onBind
        // result to whoever binds; without it the bind never connects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LiteVpnService.class),
                Robolectric.buildService(LiteVpnService.class, bind).create().get().onBind(bind));
        try (VpnServer server = new VpnServer(1194)) {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity main = open(launcher);
            // A supplier that is already true still gets one pass, since idleUntil sleeps and
            // advances the looper 40 ms before checking, so the first screen settles before it is
            // printed.
            idleUntil(new BooleanSupplier() {
                @Override public boolean getAsBoolean() {
                    return true;
                }
            });
            print("At start", main);

            TextView state = main.findViewById(R.id.vpn_state);
            main.findViewById(R.id.vpn_connect).performClick();
            idleUntil(new BooleanSupplier() {
                @Override public boolean getAsBoolean() {
                    return "CONNECTED".contentEquals(state.getText());
                }
            });
            print("After Connect", main);

            main.findViewById(R.id.btn_start).performClick();
            idleUntil(new BooleanSupplier() {
                @Override public boolean getAsBoolean() {
                    // The result screen is only recorded as a started intent. It is peeked until
                    // present, then taken and built through open.
                    return shadowOf(main).peekNextStartedActivity() != null;
                }
            });
            print("After a speed test (the result screen)", open(shadowOf(main).getNextStartedActivity()));

            main.findViewById(R.id.vpn_disconnect).performClick();
            idleUntil(new BooleanSupplier() {
                @Override public boolean getAsBoolean() {
                    return "IDLE".contentEquals(state.getText());
                }
            });
            print("After Disconnect", main);
        }
    }

    /**
     * Builds whatever activity the intent's component names by loading that class, so an intent
     * without a component fails here.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Each pass sleeps 10 ms of real time so worker threads progress, then advances the main
     * looper 40 ms. It stops when done is true or after about 30 s; a timeout is not reported, so
     * the next print simply shows whatever state was reached.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private static void print(String title, Activity activity) {
        StringBuilder screen = new StringBuilder("== " + title + ": " + activity.getClass().getSimpleName() + "\n");
        collect(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    /**
     * Depth-first walk: a view that is not VISIBLE prunes its whole subtree, and only non-empty
     * TextView text is kept, two-space indented in child order. Buttons are TextViews, so their
     * labels appear too.
     */
    private static void collect(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}

/*
 * Tests the speed-test fragment inside MainActivity against the local HTTP server from
 * SpeedTestServer.start(80). It covers a full run, the offline and unreachable paths,
 * nearest-server choice, cleanup on leaving, the network label and returning from
 * CompleteActivity. setUp resets the AppGlobals statics that outlive an activity, keeps
 * LiteVpnService unbound and finds the fragment in R.id.speed_container. runUntil is the common
 * wait, mixing real sleeps for worker threads with looper time for posted UI work.
 */
package tellania.vpn.litevpn.features.main.fragment.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import gf.AppGlobals;
import prefs.AppPreferences;
import qh.SpeedResult;
import speedtest.SpeedTestServer;
import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.data.model.Address;
import tellania.vpn.litevpn.features.complete.CompleteActivity;
import tellania.vpn.litevpn.features.main.MainActivity;
import vpn.service.LiteVpnService;

@RunWith(RobolectricTestRunner.class)
public class SpeedFragmentUpdateTest {
    HttpServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    SpeedFragmentUpdate fragment;

    @Before
    public void setUp() throws Exception {
        server = SpeedTestServer.start(80);
        // These statics are not reset when an activity is destroyed, so each test starts with no
        // Retrofit instance and both flags false. The offline test relies on retrofit staying
        // null.
        AppGlobals.retrofit = null;
        AppGlobals.clearInfo = false;
        AppGlobals.restartTest = false;
        // The main screen's VPN service stays unbound.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), LiteVpnService.class));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (SpeedFragmentUpdate) activity.getFragmentManager().findFragmentById(R.id.speed_container);
    }

    @After
    public void tearDown() {
        // Some tests already destroyed the activity or stopped and cleared the server, so each
        // step is guarded.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        if (server != null) server.stop(0);
    }

    /**
     * Unlike a plain wait, this fails the test after 60 s. The check comes before each pass, so a
     * condition that is already true returns without idling.
     */
    void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    void click(int id) {
        fragment.getView().findViewById(id).performClick();
        // idle runs only tasks already due; delayed or threaded work needs runUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A missing key reads as false, which counts as no failure.
     */
    boolean failFlag(String key) {
        return AppPreferences.get(activity).getBoolean(key, false);
    }

    @Test
    public void startRunsTheTestAndHandsTheResultToMainActivity() throws Exception {
        assertNotNull(fragment);
        assertEquals(View.VISIBLE, fragment.layoutNoSpeedTest.getVisibility());
        click(R.id.btn_start);
        // -11 is the needle's rest rotation (asserted after leaving the result). The maximum is
        // sampled on every poll, so the peak is caught even after the needle falls back.
        final float[] maxNeedle = {-11};
        runUntil(new BooleanSupplier() {
            @Override public boolean getAsBoolean() {
                maxNeedle[0] = Math.max(maxNeedle[0], fragment.imageViewNeedle.getRotation());
                return activity.speedResult != null;
            }
        });
        // The server list served locally must lead to the server named Equator.
        assertEquals("Equator", AppGlobals.serverName);
        assertTrue(fragment.txtPing.getText().toString().matches("Ping:- \\d+ ms"));
        assertTrue(fragment.txtJitter.getText().toString().matches("Jitter:- \\d+ ms"));
        assertEquals("Loss:- 0%", fragment.txtLoss.getText().toString());
        assertTrue(maxNeedle[0] > 200);
        SpeedResult result = activity.speedResult;
        // The ping in the result must equal the fragment's field exactly, with a delta of 0.
        assertEquals(fragment.ping, result.ping, 0);
        DecimalFormat format = new DecimalFormat("#.##");
        double downloadRate = fragment.downloadTask.finalRate;
        assertEquals(format.format(downloadRate), fragment.txtDownload.getText().toString());
        // The labels must equal finalRate formatted with #.##, but the result only needs to be
        // within half the rate. For example, a finalRate of 40 accepts anything from 20 to 60.
        assertEquals(downloadRate, result.download, downloadRate / 2);
        double uploadRate = fragment.uploadTask.finalRate;
        assertEquals(format.format(uploadRate), fragment.txtUpload.getText().toString());
        assertTrue(result.download > 0 && result.upload > 0);
        // rates came from the polls, in Mb/s as the tasks measure them
        assertFalse(failFlag("KEY_DOWNLOAD_FAIL") || failFlag("KEY_UPLOAD_FAIL"));
        assertEquals(uploadRate, result.upload, uploadRate / 2);
        // The result is handed on as JSON in the "data" extra of a CompleteActivity intent.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompleteActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(result.upload, new Gson().fromJson(shown.getStringExtra("data"), SpeedResult.class).upload, 0);
        // After the handoff the done flag is expected back at false.
        assertFalse(activity.speedTestDone);
        // Building CompleteActivity from that same intent checks that it formats the upload with
        // #.## and the Mb/s unit.
        CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, shown).setup().get();
        String text = ((TextView) complete.findViewById(R.id.txtResult)).getText().toString();
        assertTrue(text.contains("Upload: " + format.format(result.upload) + " Mb/s"));
    }

    @Test
    public void withoutHostTheResultOpensCompleteActivity() throws Exception {
        // With no host, the fragment starts CompleteActivity itself with its own downloadSpeed and
        // uploadSpeed, and MainActivity.speedResult stays null.
        fragment.presenter.host = null;
        click(R.id.btn_start);
        runUntil(new BooleanSupplier() {
            @Override public boolean getAsBoolean() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompleteActivity.class.getName(), intent.getComponent().getClassName());
        SpeedResult result = new Gson().fromJson(intent.getStringExtra("data"), SpeedResult.class);
        assertEquals(fragment.downloadSpeed, result.download, 0);
        assertEquals(fragment.uploadSpeed, result.upload, 0);
        assertNull(activity.speedResult);
    }

    ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    List<Address> servers(String... entries) {
        // Joins the entries into a JSON array and parses it with Gson, the same shape the server
        // list has.
        return new Gson().fromJson("[" + String.join(",", entries) + "]", new TypeToken<List<Address>>() { }.getType());
    }

    /**
     * One server object with a fixed sponsor. Its distance decides which server is nearest.
     */
    static String entry(String name, String url, String host, int distance) {
        return String.format("{\"url\":\"%s\",\"host\":\"%s\",\"name\":\"%s\",\"sponsor\":\"s\",\"distance\":%d}",
                url, host, name, distance);
    }

    @Test
    public void offlineStartShowsToastAndSendsNoRequest() {
        // A null active network is taken as offline. The check must come before any loading, so no
        // server list or Retrofit instance appears and the idle layout stays.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        click(R.id.btn_start);
        assertEquals(activity.getString(R.string.not_connect_network), ShadowToast.getTextOfLatestToast());
        assertNull(fragment.presenter.servers);
        assertNull(AppGlobals.retrofit);
        assertEquals(View.VISIBLE, fragment.layoutNoSpeedTest.getVisibility());
        assertEquals(View.GONE, fragment.layoutTesting.getVisibility());
    }

    @Test
    public void unreachableServerListShowsToastAndStartAgain() throws Exception {
        // Nulling the field both makes the list request fail and tells tearDown there is nothing
        // left to stop.
        server.stop(0);
        server = null;
        click(R.id.btn_start);
        runUntil(new BooleanSupplier() {
            @Override public boolean getAsBoolean() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.api_load_faild), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, fragment.btnStart.getVisibility());
        assertEquals(View.GONE, fragment.loadingDialog.getVisibility());
    }

    @Test
    public void nearestServerIsChosenAndPinged() throws Exception {
        String url = "http://www.speedtest.net/speedtest/upload.php";
        // Near and Tie share distance 15 and Far is at 900. Near is listed before Tie and is
        // expected to win, so a tie keeps the earlier entry. Its localhost:8080 host is reachable,
        // hence 0% loss.
        fragment.onServersLoaded(servers(entry("Far", url, "nowhere.invalid", 900),
                entry("Near", url, "localhost:8080", 15), entry("Tie", url, "nowhere.invalid", 15)));
        assertEquals("Near", AppGlobals.serverName);
        runUntil(new BooleanSupplier() {
            @Override public boolean getAsBoolean() {
                return fragment.txtLoss.getText().length() > 0;
            }
        });
        assertEquals("Loss:- 0%", fragment.txtLoss.getText().toString());
        // an unreachable host is all loss
        fragment.onServersLoaded(servers(entry("Gone", url, "nowhere.invalid", 1)));
        runUntil(new BooleanSupplier() {
            @Override public boolean getAsBoolean() {
                return fragment.txtLoss.getText().toString().equals("Loss:- 100%");
            }
        });
        // With no ping answered, the ping label shows 0 ms instead of keeping the previous
        // server's value.
        assertEquals("Ping:- 0 ms", fragment.txtPing.getText().toString());
    }

    @Test
    public void unreachableTestServerReportsErrorAndFallsBack() throws Exception {
        // Nothing listens on localhost port 1, so download and upload both fail. A result is still
        // produced, together with the error toast, both fail flags and the shown estimates.
        fragment.onServersLoaded(servers(entry("Dead", "http://localhost:1/speedtest/upload.php", "localhost", 5)));
        runUntil(new BooleanSupplier() {
            @Override public boolean getAsBoolean() {
                return activity.speedResult != null;
            }
        });
        assertEquals(activity.getString(R.string.edit_date), ShadowToast.getTextOfLatestToast());
        assertTrue(failFlag("KEY_DOWNLOAD_FAIL"));
        assertTrue(failFlag("KEY_UPLOAD_FAIL"));
        // the screen shows the estimates that the result holds
        DecimalFormat format = new DecimalFormat("#.##");
        assertEquals(format.format(activity.speedResult.download), fragment.txtDownload.getText().toString());
        assertEquals(format.format(activity.speedResult.upload), fragment.txtUpload.getText().toString());
    }

    @Test
    public void leavingBeforeTheUploadStartsStartsNoUpload() throws Exception {
        // Against port 1 the download fails fast. Destroying right after it is done and then
        // advancing 3 s must leave uploadTask in NEW, meaning start was never called.
        fragment.onServersLoaded(servers(entry("Dead", "http://localhost:1/speedtest/upload.php", "localhost", 5)));
        runUntil(new BooleanSupplier() {
            @Override public boolean getAsBoolean() {
                return fragment.downloadDone;
            }
        });
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Thread.State.NEW, fragment.uploadTask.getState());
    }

    /**
     * Gives the active network capabilities with only the given transport, which the fragment
     * reads on resume.
     */
    void setTransport(ConnectivityManager cm, int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @Test
    public void resumeShowsTheNetworkName() {
        ConnectivityManager cm = connectivity();
        setTransport(cm, NetworkCapabilities.TRANSPORT_WIFI);
        // pause then resume reruns the resume update without rebuilding the fragment.
        controller.pause().resume();
        assertEquals("Wifi", fragment.txtNameWifi.getText().toString());
        setTransport(cm, NetworkCapabilities.TRANSPORT_CELLULAR);
        controller.pause().resume();
        assertEquals("4G", fragment.txtNameWifi.getText().toString());
        // Null capabilities count as no internet.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        controller.pause().resume();
        assertEquals("No internet", fragment.txtNameWifi.getText().toString());
        // a device without Wi-Fi
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        controller.pause().resume();
        // Without a Wi-Fi network entry, the icon falls back to the generic internet drawable.
        assertEquals(R.drawable.ic_name_internet, shadowOf(fragment.imgNameWifi.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void networkNameOpensWifiSettingsAndBackGoesBack() {
        click(R.id.layout_network_name);
        // The network label opens Wi-Fi settings, and the fragment's back control finishes the
        // host activity.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(R.id.ic_back);
        assertTrue(activity.isFinishing());
    }

    /**
     * Mimics coming back from the result screen. The main screen is paused while a
     * CompleteActivity with fixed JSON is built and one of its buttons clicked; resuming then lets
     * the fragment act on that choice.
     */
    void leaveResult(int control) {
        controller.pause();
        Intent intent = new Intent().putExtra("data", "{\"ping\":1,\"download\":2,\"upload\":3}");
        CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, intent).setup().get();
        complete.findViewById(control).performClick();
        assertTrue(complete.isFinishing());
        controller.resume();
    }

    @Test
    public void leavingTheResultClearsTheGaugeAndTestAgainStartsANewTest() throws Exception {
        // A second of looper time lets the gauge settle. A live reading shows no decimals, as in
        // "50 Mb/s", while the reset value shows "0.00 Mb/s".
        fragment.updateGauge(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("50 Mb/s", fragment.textViewCurrentDbCPB.getText().toString());
        leaveResult(R.id.btnClose);
        assertEquals("0.00 Mb/s", fragment.textViewCurrentDbCPB.getText().toString());
        assertEquals(-11f, fragment.imageViewNeedle.getRotation(), 0);
        assertEquals(View.VISIBLE, fragment.btnStart.getVisibility());
        assertNull(fragment.presenter.servers);
        // Test Again starts a new test right after resume: the testing layout shows, and
        // serverLoaded turns true once the local list, which must not be empty, has loaded.
        leaveResult(R.id.btnTestAgain);
        assertEquals(View.VISIBLE, fragment.layoutTesting.getVisibility());
        runUntil(new BooleanSupplier() {
            @Override public boolean getAsBoolean() {
                return fragment.serverLoaded;
            }
        });
        assertFalse(fragment.presenter.servers.isEmpty());
    }
}

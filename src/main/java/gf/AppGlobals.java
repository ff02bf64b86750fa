package gf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import zg.b0_2;

/** The app's shared state. */
public class AppGlobals {
    /** The server-list API client, built once. */
    public static b0_2 retrofit;
    /** The chosen speed test server's name. */
    public static String serverName;
    /** Set when the result screen is left: the speed test screen clears its gauge on resume. */
    public static boolean clearInfo;
    /** Set by the result screen's test-again control: the speed test screen starts a new test. */
    public static boolean restartTest;

    /** "Connected", or "Not Connect" when offline. */
    public static String getNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? "Connected" : "Not Connect";
    }

    public static void reportError(Throwable t) {
        Log.e("AppGlobals", "error", t);
    }
}

/*
 * Static fields and helpers shared across the app's screens: a network status string, error
 * logging, and the RSA signature check for billing purchases. The fields are plain statics that
 * different screens write and read, so they last as long as the process and hold the last value
 * set.
 */
package gf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import retrofit2.Retrofit;

/** The app's shared state. */
public class AppGlobals {
    /** The server-list API client, built once. */
    public static Retrofit retrofit;
    /** The chosen speed test server's name. */
    public static String serverName;
    /** Set when the result screen is left: the speed test screen clears its gauge on resume. */
    public static boolean clearInfo;
    /** Set by the result screen's test-again control: the speed test screen starts a new test. */
    public static boolean restartTest;

    /** "Connected", or "Not Connect" when offline. */
    public static String getNetworkStatus(Context context) {
        // A missing ConnectivityManager and a missing active network both give "Not Connect"; only
        // a connected active network gives "Connected".
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? "Connected" : "Not Connect";
    }

    public static void reportError(Throwable t) {
        // Logs with the stack trace under the AppGlobals tag; nothing is rethrown.
        Log.e("AppGlobals", "error", t);
    }

    /**
     * Checks a purchase's signature (Base64, SHA1withRSA over the raw purchase data) against the
     * app's Base64 X.509 RSA public key. Without a key or a signature nothing verifies.
     */
    public static boolean verifyPurchase(String publicKey, String data, String signature) {
        if (publicKey == null || publicKey.isEmpty() || data == null
                || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // A key that is not valid Base64 throws IllegalArgumentException, and one that is not
            // an X.509 RSA key throws a GeneralSecurityException; both end in false below.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the purchase JSON exactly as it was received, taken as UTF-8
            // bytes, so the data must not be reparsed or reformatted first.
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}

/*
 * Holds the shared state of an in-app billing session: the bound service, setup and disposal
 * flags, and a single-slot guard for asynchronous operations. Callers check checkNotDisposed and
 * checkSetupDone before they use the service, then bracket each asynchronous operation with
 * flagStartAsync and flagEndAsync so that a second one cannot start while the first runs. Response
 * codes read from service bundles go through getResponseCodeFromBundle, and getResponseDesc turns
 * any code into text for the logs.
 */
package billing;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * The in-app billing helper: the connection to the billing service and the state of the one
 * billing operation it runs at a time. PurchaseManager sets it up; the premium screen drives it.
 */
public class BillingHelper {

    /**
     * Set on the helper for the purchase flow in progress; the premium screen reports the result
     * itself while one is set.
     */
    public interface OnPurchaseFinishedListener {
    }

    // Descriptions of the service's response codes (0 and up) and of the helper's own (-1000 down).
    private static final String[] SERVICE_RESPONSES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};
    /**
     * Helper codes count down from -1000, so index = -1000 - code: -1000 is "Error", -1005 is
     * "User canceled" and -1009 is "Subscriptions not available".
     */
    private static final String[] HELPER_RESPONSES = {"Error", "Remote exception", "Bad response",
            "Signature verification failed", "Send intent failed", "User canceled",
            "Unknown purchase response", "Missing token", "Unknown error", "Subscriptions not available"};

    /**
     * All these fields are public and are set from outside; PurchaseManager fills in context,
     * serviceConnection, service, subscriptionsSupported and setupDone.
     */
    public IInAppBillingService service;
    public Context context;
    public ServiceConnection serviceConnection;
    public int requestCode;
    public OnPurchaseFinishedListener purchaseListener;
    public String purchaseItemType;
    public String publicKey;
    public boolean subscriptionsSupported;
    public boolean setupDone;
    public boolean disposed;
    public boolean debugLog;

    /**
     * The async guard is a single slot: asyncOperation names the running operation for error
     * messages and is empty when none is running.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed of, so it cannot be used.");
        }
    }

    /**
     * Logs before it throws, so the failure also shows under the IabHelper tag even when the
     * exception is caught.
     */
    public void checkSetupDone(String operation) {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): billing is not set up.");
            throw new IllegalStateException("Billing is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Throws if an operation is already flagged and names both operations; there is no queue, so
     * the caller must call flagEndAsync on every path, failure included, or every later start
     * throws.
     */
    public void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Clears the slot unconditionally; with nothing in progress it only logs an empty name.
     */
    public void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * Reads RESPONSE_CODE from a service answer: missing counts as OK, a Long is narrowed.
     */
    public int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            logDebug("Bundle with null response code, assuming OK.");
            return 0;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        // Any type other than Integer or Long, such as a String, is logged and rethrown as a
        // RuntimeException instead of being guessed at.
        logError("Unexpected type for bundle response code: " + code.getClass().getName());
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    /**
     * Negative codes look up HELPER_RESPONSES and all others SERVICE_RESPONSES, and an index past
     * the end of the table gives "Unknown": 3 gives "3:Billing unavailable", -1001 gives
     * "-1001:Remote exception" and 12 gives "12:Unknown".
     */
    public static String getResponseDesc(int code) {
        String[] descriptions = code < 0 ? HELPER_RESPONSES : SERVICE_RESPONSES;
        int index = code < 0 ? -1000 - code : code;
        return code + ":" + (index < descriptions.length ? descriptions[index] : "Unknown");
    }

    /**
     * Debug lines appear only while debugLog is set; logError always logs.
     */
    public void logDebug(String message) {
        if (debugLog) {
            Log.d("IabHelper", message);
        }
    }

    public void logError(String message) {
        Log.e("IabHelper", "In-app billing error: " + message);
    }
}

/*
 * Binds to the billing service for the premium screen and records which subscription plans are
 * owned, in static arrays indexed like skus. The constructor resets the shared state, creates a
 * new BillingHelper and asks for the bind. Setup finishes later in onServiceConnected on the main
 * thread: it checks billing support, marks the helper and billingReady, then reads owned
 * subscriptions into purchased. isPurchased only reads that array, so it returns false for every
 * plan until the service has answered.
 */
package billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import billing.BillingHelper.OnPurchaseFinishedListener;
import gf.AppGlobals;

/**
 * Sets up billing for the premium screen and holds the plans and which of them are bought.
 */
public class PurchaseManager {

    // The plans in the screen's order: one month, three months, six months, one year.
    public static String[] skus = {"one_month", "three_month", "six_month", "one_year"};
    /**
     * Index-aligned with skus, so every plan is queried as a subscription.
     */
    public static String[] itemTypes = {"subs", "subs", "subs", "subs"};
    /**
     * Static, so every PurchaseManager and screen sees the same ownership flags; entry i belongs
     * to skus[i].
     */
    public static boolean[] purchased = new boolean[skus.length];
    public static int selectedIndex;
    public static boolean billingReady;
    public static BillingHelper billingHelper;

    public Activity activity;
    public OnPurchaseFinishedListener listener;

    public PurchaseManager(Activity activity) {
        this.activity = activity;
        listener = new OnPurchaseFinishedListener() {
        };
        // Cleared on every construction, so a new screen never reads readiness or ownership left
        // by an earlier helper before its own service answers.
        billingReady = false;
        purchased = new boolean[skus.length];

        // The app's public key is not in the code, so helper.publicKey stays null and no purchase
        // verifies.
        BillingHelper helper = new BillingHelper();
        // Published at once, before setup has happened, so callers must check setupDone or
        // billingReady and not just that the field is non-null.
        billingHelper = helper;
        helper.context = activity.getApplicationContext();
        helper.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after disposal, or with no binder, is ignored and
                // leaves setupDone and billingReady false.
                if (helper.disposed || binder == null) {
                    return;
                }
                helper.service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = helper.context.getPackageName();
                try {
                    // Version 3 in-app support is required; without it the method returns before
                    // setupDone is set, so billing never becomes ready.
                    if (helper.service.isBillingSupported(3, packageName, "inapp") != 0) {
                        helper.logError("In-app billing version 3 is not supported.");
                        return;
                    }
                    // Subscription support is only recorded here; the owned plans below are read
                    // as subscriptions either way.
                    helper.subscriptionsSupported = helper.service.isBillingSupported(3, packageName, "subs") == 0;
                    helper.setupDone = true;
                    billingReady = true;
                    // The ready flags are set before the owned list is read, so an exception while
                    // reading leaves billing ready with ownership only partly filled in.
                    readOwnedPurchases(helper, "subs");
                } catch (RemoteException | JSONException e) {
                    helper.logError("Billing setup failed: " + e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clears the service reference and readiness when the connection drops.
                helper.service = null;
                billingReady = false;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // When bindService returns false no callback will come, so the connection is dropped and
        // setup stays undone.
        if (!helper.context.bindService(intent, helper.serviceConnection, Context.BIND_AUTO_CREATE)) {
            helper.logError("Billing service unavailable on device.");
            helper.serviceConnection = null;
        }
    }

    /**
     * Whether the plan at index is bought; with anyPlan, a bought plan of any period counts.
     */
    public boolean isPurchased(int index, boolean anyPlan) {
        // With only purchased[2] set, isPurchased(0, false) is false, while isPurchased(0, true)
        // and isPurchased(2, false) are true; an index outside the array can match only through
        // anyPlan.
        for (int i = 0; i < purchased.length; i++) {
            if (purchased[i] && (i == index || anyPlan)) {
                return true;
            }
        }
        return false;
    }

    // Marks the plans that the service says are owned, each verified as a purchase result is.
    private static void readOwnedPurchases(BillingHelper helper, String itemType)
            throws RemoteException, JSONException {
        // Passing null as the continuation token asks for the owned list from its start.
        Bundle owned = helper.service.getPurchases(3, helper.context.getPackageName(), itemType, null);
        if (helper.getResponseCodeFromBundle(owned) != 0) {
            helper.logError("Could not read owned purchases.");
            return;
        }
        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The two lists are parallel: signature i belongs to purchase data i.
        for (int i = 0; i < data.size(); i++) {
            String sku = new JSONObject(data.get(i)).optString("productId");
            // A failed verification skips only that purchase; the rest are still read.
            if (!AppGlobals.verifyPurchase(helper.publicKey, data.get(i), signatures.get(i))) {
                helper.logError("Purchase signature verification FAILED for sku " + sku);
                continue;
            }
            for (int j = 0; j < skus.length; j++) {
                // Case is ignored, so a productId of "ONE_MONTH" marks index 0.
                if (sku.equalsIgnoreCase(skus[j])) {
                    purchased[j] = true;
                }
            }
        }
    }
}

/*
 * Runs the plan-purchase screen: checking one of four plan radio buttons stores its index in
 * PurchaseManager.selectedIndex and calls launchPurchase. launchPurchase shows a loading dialog
 * and, two seconds later, asks the shared static BillingHelper for a buy intent and starts it with
 * request code 1010. onActivityResult handles that request code by reading the response code,
 * checking the returned purchase data against the helper's public key and setting matching
 * PurchaseManager.purchased entries. Half a second later it finishes the screen if the chosen plan
 * now counts as purchased, or goes back otherwise. State is shared through static PurchaseManager
 * fields, and onDestroy unbinds the helper and clears PurchaseManager.billingHelper for every user
 * of those fields.
 */
package tellania.vpn.litevpn.appcontent.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import billing.BillingHelper;
import billing.BillingHelper.OnPurchaseFinishedListener;
import billing.PurchaseManager;

import gf.AppGlobals;
import dialog.LoadingDialog;
import base.BaseActivity;
import base.DebouncedClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import tellania.vpn.litevpn.R;

public class UnlockAllActivity extends BaseActivity {

    /**
     * Plan rows that act as larger click targets; a click on a row only checks that row's radio
     * button.
     */
    public RelativeLayout oneMonthLayout;
    public RelativeLayout threeMonthLayout;
    public RelativeLayout sixMonthLayout;
    public RelativeLayout oneYearLayout;

    /**
     * Checking any of these buttons unchecks the other three, sets selectedIndex (0 to 3 in this
     * order) and starts a purchase.
     */
    public RadioButton oneMonthButton;
    public RadioButton threeMonthButton;
    public RadioButton sixMonthButton;
    public RadioButton oneYearButton;

    public ImageView primeBackButton;

    /**
     * Created in onCreate with this activity; the purchase flow takes the activity, listener and
     * isPurchased check from it.
     */
    public PurchaseManager purchaseManager;

    /**
     * Holds the most recently shown dialog; the delayed runnable dismisses whatever this field
     * refers to when it runs.
     */
    public LoadingDialog loadingDialog;

    /**
     * Checks the current selection, shows a loading dialog, then after 2000 ms drives the
     * buy-intent steps on PurchaseManager.billingHelper directly. All failures end in a toast, and
     * only the missing-helper case also leaves the screen.
     */
    public void launchPurchase() {

        // Purchase is refused when the selected plan is already bought or billing is not ready; if
        // both hold, the toast reads "Please Try Again!" because the ternary tests billingReady
        // first.
        if (purchaseManager.isPurchased(PurchaseManager.selectedIndex, true) || !PurchaseManager.billingReady) {

            Toast.makeText(UnlockAllActivity.this, (!PurchaseManager.billingReady) ? "Please Try Again!" : "Already Purchased!", Toast.LENGTH_SHORT).show();


        } else {

            // The dialog is built by setting LoadingDialog's fields by hand; cancelable is true,
            // so the user can close it, but the delayed purchase is still posted.
            LoadingDialog newDialog = new LoadingDialog(this);
            loadingDialog = newDialog;
            newDialog.message = "";
            newDialog.cancelable = true;
            newDialog.dialog = new Dialog(newDialog.context);
            newDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            newDialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            newDialog.dialog.setCancelable(newDialog.cancelable);
            newDialog.dialog.setContentView(R.layout.loading_dialog);
            String dialogMessage = newDialog.message;
            if (dialogMessage != null) {
                dialogMessage.equals("");
            }
            if (!newDialog.dialog.isShowing()) {
                newDialog.dialog.show();
            }

            // Indices 0 to 3 come from the buttons, so if skus holds fewer entries, an
            // out-of-range choice goes to the else branch: with three skus, the one-year button
            // (index 3) only shows an error.
            if (PurchaseManager.selectedIndex < PurchaseManager.skus.length) {
                // The Handler is created on the thread running the check-change listener, and the
                // runnable reads selectedIndex when it runs, not when it was posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Any RuntimeException from dismiss is swallowed so the purchase steps
                        // below still run.
                        if (loadingDialog != null && loadingDialog.dialog.isShowing()) {
                            try {
                                loadingDialog.dialog.dismiss();
                            } catch (RuntimeException ignored) {

                            }
                        }
                        // With no helper, for example after onDestroy cleared it, the user gets a
                        // toast and leaves the screen.
                        if (PurchaseManager.billingHelper != null) {


                            int index = PurchaseManager.selectedIndex;

                            BillingHelper helper = PurchaseManager.billingHelper;
                            Activity activity = purchaseManager.activity;
                            String sku = PurchaseManager.skus[index];
                            String itemType = PurchaseManager.itemTypes[index];
                            OnPurchaseFinishedListener listener = purchaseManager.listener;


                            // The busy flag set next stays set after a successful launch, until
                            // onActivityResult clears it; every failure exit below clears it with
                            // flagEndAsync.
                            helper.checkNotDisposed();

                            helper.flagStartAsync("launchPurchaseFlow");
                            helper.checkSetupDone("launchPurchaseFlow");

                            // Subscription items ("subs") need subscription support on the helper;
                            // without it the flow stops here.
                            if (itemType.equals("subs") && !helper.subscriptionsSupported) {
                                BillingHelper.getResponseDesc(-1009);
                                helper.flagEndAsync();

                                if (listener != null) {
                                    Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }

                            try {
                                helper.logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
                                // The buy intent is requested for this package with an empty
                                // developer payload.
                                Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(),
                                        sku, itemType, "");
                                int response = helper.getResponseCodeFromBundle(buyIntentBundle);
                                // A non-zero code in the returned bundle means no intent was
                                // granted, so the busy flag is cleared and the flow ends with a
                                // toast.
                                if (response != 0) {
                                    helper.logError("Unable to buy item, Error response: " + BillingHelper.getResponseDesc(response));
                                    helper.flagEndAsync();
                                    BillingHelper.getResponseDesc(response);
                                    if (listener != null) {
                                        Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }

                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                helper.logDebug("Launching buy intent for " + sku + ". Request code: " + 1010);
                                // requestCode, listener and item type are stored on the helper
                                // before launching, because onActivityResult matches
                                // bh.requestCode and reads purchaseListener and purchaseItemType.
                                helper.requestCode = 1010;
                                helper.purchaseListener = listener;
                                helper.purchaseItemType = itemType;
                                // The flow is started from purchaseManager.activity with request
                                // code 1010 and zero flag values; its result arrives in that
                                // activity's onActivityResult.
                                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1010, new Intent(),
                                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                            } catch (IntentSender.SendIntentException e) {
                                // Both exception paths clear the busy flag and show a toast, but
                                // stay on the screen.
                                helper.logError("SendIntentException while launching purchase flow for sku " + sku);
                                e.printStackTrace();
                                helper.flagEndAsync();

                                BillingHelper.getResponseDesc(-1004);
                                if (listener != null) {
                                    Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                }
                            } catch (RemoteException e) {
                                helper.logError("RemoteException while launching purchase flow for sku " + sku);
                                e.printStackTrace();
                                helper.flagEndAsync();

                                BillingHelper.getResponseDesc(-1001);
                                if (listener != null) {
                                    Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                }
                            }


                        }
                        else
                        {
                            Toast.makeText(UnlockAllActivity.this, "Something Went Wrong! Please Try Again.", Toast.LENGTH_SHORT).show();

                            onBackPressed();
                        }


                    }
                }, 2000);

            } else {
                // An out-of-range index never posts the delayed purchase; the dialog is closed at
                // once.
                if (loadingDialog != null && loadingDialog.dialog.isShowing()) {
                    try {
                        loadingDialog.dialog.dismiss();
                    } catch (RuntimeException ignored) {
                    }
                }
                Toast.makeText(UnlockAllActivity.this, "Something Went Wrong! Please Try Again.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Handles results for request code 1010 in three stages: it clears the helper's busy flag,
     * classifies the result and verifies the data, then schedules a check that closes or leaves
     * the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are passed only to super.
        if (requestCode == 1010) {
            BillingHelper bh = PurchaseManager.billingHelper;
            // Verification needs the helper to still exist and to have launched this code; if it
            // was cleared, this block is skipped, but the delayed check below still runs.
            if (bh != null && requestCode == bh.requestCode) {
                bh.checkNotDisposed();
                // This checks setup as launchPurchase does, then clears the busy flag that
                // launchPurchase set before the result is examined.
                bh.checkSetupDone("handleActivityResult");
                bh.flagEndAsync();

                // A null Intent cannot carry purchase data, so it is reported as a failure.
                if (data == null) {
                    bh.logError("Null data in IAB activity result.");
                    BillingHelper.getResponseDesc(-1002);
                    if (bh.purchaseListener != null) {
                        Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The response code may arrive as Integer or Long. A Long is cut to int (7L
                    // becomes 7), a missing value counts as 0, and any other type throws out of
                    // this method.
                    Object responseObject = data.getExtras().get("RESPONSE_CODE");
                    int responseCode;
                    if (responseObject == null) {
                        bh.logError("Intent with no response code, assuming OK (known issue)");
                        responseCode = 0;
                    } else if (responseObject instanceof Integer) {
                        responseCode = (Integer) responseObject;
                    } else if (responseObject instanceof Long) {
                        responseCode = (int) ((Long) responseObject).longValue();
                    } else {
                        bh.logError("Unexpected type for intent response code.");
                        bh.logError(responseObject.getClass().getName());
                        throw new RuntimeException("Unexpected type for intent response code: "
                                + responseObject.getClass().getName());
                    }

                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    // Success needs both a resultCode of -1 and a response code of 0; the branches
                    // below cover the other combinations.
                    if (resultCode == -1 && responseCode == 0) {
                        if (bh.debugLog) {
                            Log.d("IabHelper", "Successful resultcode from purchase activity.");
                        }
                        bh.logDebug("Purchase data: " + purchaseData);
                        bh.logDebug("Data signature: " + dataSignature);
                        bh.logDebug("Extras: " + data.getExtras());
                        bh.logDebug("Expected item type: " + bh.purchaseItemType);

                        // Verification needs both the raw purchase JSON and its signature.
                        if (purchaseData != null && dataSignature != null) {
                            String sku = null;
                            boolean verified = false;
                            try {
                                // Only productId is kept from the JSON; the other opt reads return
                                // defaults when a key is missing. A missing productId gives an
                                // empty sku that matches no entry in skus.
                                JSONObject object = new JSONObject(purchaseData);
                                object.optString("orderId");
                                object.optString("packageName");
                                sku = object.optString("productId");
                                object.optLong("purchaseTime");
                                object.optInt("purchaseState");
                                object.optString("developerPayload");
                                object.optString("token", object.optString("purchaseToken"));
                                // The signature is checked over the exact purchaseData string
                                // received, not the parsed object, using the helper's publicKey.
                                if (!AppGlobals.verifyPurchase(bh.publicKey, purchaseData, dataSignature)) {
                                    bh.logError("Purchase signature verification FAILED for sku " + sku);
                                    String failureMessage = "Signature verification failed for sku " + sku;
                                    if (failureMessage != null) {
                                        failureMessage.trim().length();
                                    }
                                    BillingHelper.getResponseDesc(-1003);
                                    if (bh.purchaseListener != null) {
                                        Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (bh.debugLog) {
                                        Log.d("IabHelper", "Purchase signature successfully verified.");
                                    }
                                    verified = true;
                                }
                            } catch (JSONException e) {
                                bh.logError("Failed to parse purchase data.");
                                e.printStackTrace();
                                BillingHelper.getResponseDesc(-1002);
                                if (bh.purchaseListener != null) {
                                    Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Purchase flags are set only when verification passed and a listener
                            // was stored when the flow launched; sku is non-null here because
                            // verification only runs after the JSON parsed.
                            if (verified && bh.purchaseListener != null) {
                                BillingHelper.getResponseDesc(0);
                                // Mark every product with the purchased sku as bought
                                for (int i = 0; i < PurchaseManager.skus.length; i++) {
                                    // The match ignores case, and every index with the same sku is
                                    // marked, so duplicate entries in skus are all set to true.
                                    if (sku.equalsIgnoreCase(PurchaseManager.skus[i])) {
                                        PurchaseManager.purchased[i] = true;
                                    }
                                }
                            }
                        } else {
                            // A success code without data or signature marks nothing as purchased.
                            bh.logError("BUG: either purchaseData or dataSignature is null.");
                            bh.logDebug("Extras: " + data.getExtras().toString());
                            BillingHelper.getResponseDesc(-1008);
                            if (bh.purchaseListener != null) {
                                Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (resultCode == -1) {
                        bh.logDebug("Result code was OK but in-app billing response was not OK: "
                                + BillingHelper.getResponseDesc(responseCode));
                        if (bh.purchaseListener != null) {
                            BillingHelper.getResponseDesc(responseCode);
                            Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    } else if (resultCode == 0) {
                        bh.logDebug("Purchase canceled - Response: " + BillingHelper.getResponseDesc(responseCode));
                        BillingHelper.getResponseDesc(-1005);
                        if (bh.purchaseListener != null) {
                            Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other resultCode is logged together with the response description.
                        bh.logError("Purchase failed. Result code: " + Integer.toString(resultCode)
                                + ". Response: " + BillingHelper.getResponseDesc(responseCode));
                        BillingHelper.getResponseDesc(-1006);
                        if (bh.purchaseListener != null) {
                            Toast.makeText(purchaseManager.activity, "Something Went Wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }


            // Runs after every 1010 result, verified or not. After 500 ms the screen closes if the
            // selected plan is now purchased; otherwise it shows a toast and goes back.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {


                    if (purchaseManager.isPurchased(PurchaseManager.selectedIndex, true)) {
                        finish();
                    } else {
                        Toast.makeText(UnlockAllActivity.this, "Something Went Wrong! Please Try Again.", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }
            }, 500);


        }
    }

    /**
     * Tears down the shared helper when this screen is destroyed, so launchPurchase's
     * missing-helper branch applies until something assigns a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BillingHelper helper = PurchaseManager.billingHelper;
        if (helper != null) {
            if (helper.debugLog) {
                Log.d("IabHelper", "Disposing.");
            }
            // setupDone is cleared first, so a setup check made after this point fails.
            helper.setupDone = false;
            // Unbinding happens before context and serviceConnection are nulled, because it needs
            // both; it is skipped when either is null.
            if (helper.serviceConnection != null) {
                if (helper.debugLog) {
                    Log.d("IabHelper", "Unbinding from service.");
                }
                Context context = helper.context;
                if (context != null) {
                    context.unbindService(helper.serviceConnection);
                }
            }
            helper.disposed = true;
            helper.context = null;
            helper.serviceConnection = null;
            helper.service = null;
            helper.purchaseListener = null;
        }
        // The static reference is cleared even when no helper was present.
        PurchaseManager.billingHelper = null;
    }

    /**
     * Builds the layout, creates the PurchaseManager and wires the click and check listeners. The
     * PurchaseManager exists before any listener can call launchPurchase.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_all);
        setupScreen();

        purchaseManager = new PurchaseManager(this);

        oneMonthLayout = findViewById(R.id.rel_one_month);
        threeMonthLayout = findViewById(R.id.rel_three_month);
        sixMonthLayout = findViewById(R.id.rel_six_month);
        oneYearLayout = findViewById(R.id.rel_one_year);
        oneMonthButton = findViewById(R.id.one_month);
        threeMonthButton = findViewById(R.id.three_month);
        sixMonthButton = findViewById(R.id.six_month);
        oneYearButton = findViewById(R.id.one_year);

        primeBackButton = findViewById(R.id.prime_back);

        // One debounced listener, built with 1500 ms, serves all five clickable views.
        DebouncedClickListener onClickListener = new DebouncedClickListener(1500L) {
            @Override
            public void onDebouncedClick(View view) {

                int id = view.getId();
                // The back button is handled before the row switch and returns at once.
                if (id == R.id.prime_back) {

                    onBackPressed();
                    return;
                }
                // A row click only checks its button, and the purchase starts from that button's
                // check listener. CompoundButton notifies only when the state changes, so clicking
                // the row of an already checked plan starts nothing.
                switch (id) {

                    case R.id.rel_one_month:
                        oneMonthButton.setChecked(true);
                        break;

                    case R.id.rel_one_year:
                        oneYearButton.setChecked(true);
                        break;

                    case R.id.rel_six_month:
                        sixMonthButton.setChecked(true);
                        break;

                    case R.id.rel_three_month:
                        threeMonthButton.setChecked(true);
                        break;
                }
            }
        };

        oneMonthLayout.setOnClickListener(onClickListener);
        threeMonthLayout.setOnClickListener(onClickListener);
        sixMonthLayout.setOnClickListener(onClickListener);
        oneYearLayout.setOnClickListener(onClickListener);
        primeBackButton.setOnClickListener(onClickListener);


        // Each check listener acts only when its own button is now checked; unchecking the other
        // buttons fires their listeners with nothing checked there, so only one purchase starts.
        oneMonthButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Index 0 marks the one-month plan in skus and itemTypes.
                if (oneMonthButton.isChecked()) {

                    threeMonthButton.setChecked(false);
                    sixMonthButton.setChecked(false);
                    oneYearButton.setChecked(false);
                    PurchaseManager.selectedIndex = 0;
                    launchPurchase();
                }
            }
        });

        threeMonthButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Index 1 marks the three-month plan.
                if (threeMonthButton.isChecked()) {

                    oneMonthButton.setChecked(false);
                    sixMonthButton.setChecked(false);
                    oneYearButton.setChecked(false);
                    PurchaseManager.selectedIndex = 1;
                    launchPurchase();
                }
            }
        });

        sixMonthButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Index 2 marks the six-month plan.
                if (sixMonthButton.isChecked()) {

                    oneMonthButton.setChecked(false);
                    threeMonthButton.setChecked(false);
                    oneYearButton.setChecked(false);
                    PurchaseManager.selectedIndex = 2;
                    launchPurchase();
                }
            }
        });

        oneYearButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Index 3 marks the one-year plan, the highest index used, which needs at least
                // four skus.
                if (oneYearButton.isChecked()) {

                    oneMonthButton.setChecked(false);
                    threeMonthButton.setChecked(false);
                    sixMonthButton.setChecked(false);
                    PurchaseManager.selectedIndex = 3;
                    launchPurchase();
                }
            }
        });
    }
}

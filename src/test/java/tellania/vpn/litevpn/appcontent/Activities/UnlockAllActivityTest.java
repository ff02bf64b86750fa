/*
 * Tests the plan-purchase screen as reached from the main screen's premium button. Every test goes
 * through open, which can register an InAppBillingService binder under the Play Store component
 * and then builds UnlockAllActivity from the intent the main screen started. buy adds a row click
 * and 2000 ms of looper time, so the buy intent has already gone out before a result is fed to
 * onActivityResult. The shared controller lets a test drive the screen down to destroy.
 */
package tellania.vpn.litevpn.appcontent.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.BillingHelper;
import billing.PurchaseManager;
import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.features.main.MainActivity;
import vpn.service.LiteVpnService;

@RunWith(RobolectricTestRunner.class)
public class UnlockAllActivityTest {

    /**
     * Kept so a test can take the screen through pause, stop and destroy itself.
     */
    private ActivityController<UnlockAllActivity> controller;
    private UnlockAllActivity activity;

    // Opens the screen from the main screen's button, with or without the billing stand-in bound.
    private void open(boolean billingService) {
        if (billingService) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                    Robolectric.buildService(InAppBillingService.class).create().get().onBind(null));
        }
        // Only the billing binder is registered; the main screen's VPN service stays unbound.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), LiteVpnService.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.premium_button).performClick();
        // Uses the intent the main screen actually started, so the screen gets exactly what that
        // button sends.
        controller = Robolectric.buildActivity(UnlockAllActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        // idle(0) runs only tasks already due without moving the clock, which is enough for
        // billingReady to be set when the binder is registered.
        idle(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void buy(int row) {
        open(true);
        click(row);
        // 2000 ms is exactly when the buy intent is launched, as the next test pins down.
        idle(2000);
    }

    @Test
    public void withoutBillingServiceAPlanAsksToTryAgain() {
        // With nothing bound, a plan click is expected to toast instead of showing the loading
        // dialog.
        open(false);
        click(R.id.rel_one_month);
        assertEquals("Please Try Again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlanShowsTheLoadingDialogThenLaunchesItsBuyIntent() {
        open(true);
        assertTrue(PurchaseManager.billingReady);
        click(R.id.rel_six_month);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // At 1999 ms nothing has been sent; the last millisecond dismisses the dialog and sends
        // request code 1010, whose PendingIntent carries the clicked row's sku.
        idle(1999);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        idle(1);
        assertFalse(dialog.isShowing());
        IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1010, request.requestCode);
        Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals("six_month", buy.getStringExtra("sku"));
    }

    @Test
    public void aCanceledPurchaseShowsTheErrorAndGoesBack() {
        buy(R.id.rel_one_month);
        // RESPONSE_CODE 1 with RESULT_CANCELED shows the error toast at once. The screen finishes
        // only after the following 500 ms.
        activity.onActivityResult(1010, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("Something Went Wrong! Please Try Again", ShadowToast.getTextOfLatestToast());
        idle(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aResultWhoseSignatureDoesNotVerifyMarksNothingBought() {
        buy(R.id.rel_one_year);
        activity.onActivityResult(1010, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"one_year\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        // The signature was made by no key the app checks against, so no flag may be set. new
        // boolean[4] is four false entries.
        assertArrayEquals(new boolean[4], PurchaseManager.purchased);
    }

    @Test
    public void aBoughtPlanShowsAlreadyPurchased() {
        open(true);
        // Index 1 is set directly, and the three-month row is expected to read it.
        PurchaseManager.purchased[1] = true;
        click(R.id.rel_three_month);
        assertEquals("Already Purchased!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowChecksOnlyItsPlanAndASecondClickInTheWindowIsDropped() {
        open(false);
        click(R.id.rel_one_month);
        // This second click falls inside the window opened by the first and is dropped, so only
        // one-month is checked.
        click(R.id.rel_three_month);
        assertTrue(activity.oneMonthButton.isChecked());
        assertFalse(activity.threeMonthButton.isChecked());
        // 1500 ms of looper time is enough for the window to close, so the next click moves the
        // check.
        idle(1500);
        click(R.id.rel_three_month);
        assertTrue(activity.threeMonthButton.isChecked());
        assertFalse(activity.oneMonthButton.isChecked());
    }

    @Test
    public void theBackControlGoesBack() {
        open(false);
        click(R.id.prime_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenDisposesTheHelper() {
        open(true);
        BillingHelper helper = PurchaseManager.billingHelper;
        // The helper is held in a static field that outlives the activity. Destroy must both
        // dispose it and clear the field.
        controller.pause().stop().destroy();
        assertTrue(helper.disposed);
        assertNull(PurchaseManager.billingHelper);
    }
}

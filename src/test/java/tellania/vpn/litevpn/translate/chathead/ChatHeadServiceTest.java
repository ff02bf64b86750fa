/*
 * Runs ChatHeadService under Robolectric and checks its floating head, removal target and
 * translation dialog. Setup stores English→Spanish in "language_prefs" and builds
 * Translate_MainActivity. It takes the ChatHeadService intent that the activity started and
 * creates and starts the service from it, so the service sees the same intent it gets in the app.
 * The helpers inject touch events straight into the head view, list the views the shadow window
 * manager holds, and advance the paused main looper so posted work runs. Each test then drives
 * taps, drags, buttons or keys and asserts on the window list, view state, databases and shadows.
 */
package tellania.vpn.litevpn.translate.chathead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import data.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.translate.Translate_MainActivity;
import tellania.vpn.litevpn.translate.adapter.LanguageSelectionActivity_widget;
import translation.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<ChatHeadService> controller;
    ChatHeadService service;

    @Before
    public void start() throws Exception {
        // Started before anything translates; the dialog test expects "hello" to come back as
        // "hola".
        TranslationServer.start();
        // commit() writes the labels synchronously, so they are in place before the activity is
        // set up and starts the service.
        app.getSharedPreferences("language_prefs", 0).edit()
                .putString("Select", "English (en)").putString("Target", "Spanish (es)").commit();
        Translate_MainActivity activity = Robolectric.buildActivity(Translate_MainActivity.class).setup().get();
        Intent intent;
        // Drains the started-service queue until the ChatHeadService intent appears; if it never
        // does, getNextStartedService returns null and the loop ends in a NullPointerException
        // rather than a failed assertion.
        do {
            intent = shadowOf(activity).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(ChatHeadService.class.getName()));
        // Flags 0 and start id 1, as a first plain start.
        controller = Robolectric.buildService(ChatHeadService.class, intent).create().startCommand(0, 1);
        service = controller.get();
        // Runs the work the service posted during create and start that is already due, without
        // moving the clock.
        idle(0);
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task that falls due in
     * that span; idle(0) runs only what is due now.
     */
    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    List<View> windows() {
        // Holds the views added to the window manager and not yet removed, so contains() tells
        // whether a window is currently shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Down time and event time are both now and meta state is 0; the event goes to chatHeadView
     * directly, not through a window.
     */
    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        service.chatHeadView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap() {
        // The finger moves only 3 px across and 2 px down, which the service still treats as a
        // tap; idle(400) lets any delayed work from the tap run.
        touch(MotionEvent.ACTION_DOWN, 20, 120);
        touch(MotionEvent.ACTION_MOVE, 23, 122);
        touch(MotionEvent.ACTION_UP, 23, 122);
        idle(400);
    }

    @Test
    public void showsHeadHiddenTargetAndNotification() {
        assertTrue(windows().contains(service.chatHeadView));
        assertTrue(windows().contains(service.removeView));
        // The removal target is added at start but stays invisible until a drag, and the dialog is
        // not added until the first tap.
        assertEquals(View.INVISIBLE, service.removeView.getVisibility());
        assertFalse(windows().contains(service.dialogView));
        assertEquals(9083150, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void tapTogglesDialogBelowHead() {
        tap();
        assertTrue(windows().contains(service.dialogView));
        // After a tap the head sits at y 0 and the dialog's y equals the head's height, so the
        // dialog lies directly under the head.
        assertEquals(0, ((WindowManager.LayoutParams) service.chatHeadView.getLayoutParams()).y);
        assertEquals(service.chatHeadView.getHeight(), service.dialogLayoutParams.y);
        tap();
        assertFalse(windows().contains(service.dialogView));
    }

    @Test
    public void dragMovesHeadAndDropOnTargetStopsService() {
        tap();
        // The drag is (+200, +400) from (20, 20) to (220, 420); the head was at (0, 0), so its
        // params must become x 200 and y 400.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_MOVE, 220, 420);
        idle(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.chatHeadView.getLayoutParams();
        assertEquals(200, params.x);
        assertEquals(400, params.y);
        assertEquals(View.VISIBLE, service.removeView.getVisibility());
        // Releasing away from the target hides the target again, keeps the service running and
        // leaves the open dialog in place.
        touch(MotionEvent.ACTION_UP, 220, 420);
        assertEquals(View.INVISIBLE, service.removeView.getVisibility());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(windows().contains(service.dialogView));

        // Uses the centre of removeImage on screen as the drop point; releasing the head there
        // must stop the service.
        int[] at = new int[2];
        service.removeImage.getLocationOnScreen(at);
        int x = at[0] + service.removeImage.getWidth() / 2;
        int y = at[1] + service.removeImage.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, 220, 420);
        touch(MotionEvent.ACTION_MOVE, x, y);
        idle(0);
        touch(MotionEvent.ACTION_UP, x, y);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying must shut down text-to-speech and remove all three windows.
        controller.destroy();
        assertTrue(shadowOf(service.textToSpeech).isShutdown());
        assertFalse(windows().contains(service.chatHeadView));
        assertFalse(windows().contains(service.removeView));
        assertFalse(windows().contains(service.dialogView));
    }

    void awaitTranslation() throws InterruptedException {
        // Translation finishes asynchronously: the loop polls up to 200 times at 50 ms (about 10
        // s) while the progress bar shows. On timeout it returns quietly, and the next assertion
        // fails instead.
        for (int i = 0; i < 200 && service.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    long count(String db, String word, String translation) {
        // Counts rows in the "words" table of the named database that match both columns exactly.
        return DatabaseUtils.queryNumEntries(new DatabaseHelper(app, db).getReadableDatabase(), "words",
                "word = ? AND translation = ?", new String[]{word, translation});
    }

    int icon() {
        // The resource id the favourite drawable was built from, which tells the checked icon from
        // the unchecked one.
        return shadowOf(service.favouriteButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dialogButtonsWorkAsInTheClipboardPopup() throws Exception {
        tap();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "hello"));
        service.pasteButton.performClick();
        assertEquals("hello", service.inputText.getText().toString());

        // The button is GONE while the translation runs and comes back when it ends, which also
        // ends awaitTranslation's wait.
        service.changeButton.performClick();
        assertEquals(View.GONE, service.changeButton.getVisibility());
        awaitTranslation();
        assertEquals("hola", service.translatedText.getText().toString());
        assertEquals(View.VISIBLE, service.changeButton.getVisibility());
        assertEquals(1, count("History.db", "hello", "hola"));

        // The TTS shadow reports Spanish as unavailable until it is registered here.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        service.voiceButton.performClick();
        ShadowTextToSpeech tts = shadowOf(service.textToSpeech);
        assertEquals("hola", tts.getLastSpokenText());
        assertEquals("es", tts.getCurrentLanguage().getLanguage());

        service.copyButton.performClick();
        // Copy puts the result on the clipboard with "=> " in front.
        assertEquals("=> hola", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        service.favouriteButton.performClick();
        assertEquals(1, count("Favourites.db", "hello", "hola"));
        assertEquals(R.drawable.ic_icon_check, icon());
        service.favouriteButton.performClick();
        assertEquals(0, count("Favourites.db", "hello", "hola"));
        assertEquals(R.drawable.ic_icon_uncheck, icon());

        // The swap also stores the new source in the preferences.
        service.changeLanguagesButton.performClick();
        assertEquals("Spanish (es)", service.sourceLanguageText.getText().toString());
        assertEquals("English (en)", service.targetLanguageText.getText().toString());
        assertEquals("Spanish (es)", service.preferences.getSourceLanguage(""));

        service.dialogView.findViewById(R.id.close).performClick();
        assertEquals("", service.inputText.getText().toString());
        assertEquals("", service.translatedText.getText().toString());
    }

    @Test
    public void translateCopiesSameLanguageAndNeedsBothLanguages() {
        // The dialog's views exist before any tap, so they can be filled without showing it. When
        // the source and target match, the input is copied across unchanged.
        service.inputText.setText("hello");
        service.targetLanguageText.setText("English (en)");
        service.changeButton.performClick();
        assertEquals("hello", service.translatedText.getText().toString());
        // "Target" is the unpicked label: the click only toasts "No Selection" and the button
        // stays visible.
        service.targetLanguageText.setText("Target");
        service.changeButton.performClick();
        assertEquals("No Selection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, service.changeButton.getVisibility());
    }

    @Test
    public void languageLabelOpensPickerAndPickShowsInLabels() {
        tap();
        // Opening the picker hides the dialog and starts LanguageSelectionActivity_widget with
        // "selectedlang" set to "target".
        service.targetLanguageText.performClick();
        assertFalse(windows().contains(service.dialogView));
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals("target", picker.getStringExtra("selectedlang"));
        LanguageSelectionActivity_widget activity = Robolectric.buildActivity(LanguageSelectionActivity_widget.class, picker).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text)).setText("french");
        // Lets the filtering for "french" run so the first row in the list is French before it is
        // clicked.
        idle(0);
        activity.recyclerView.getChildAt(0).performClick();
        activity.findViewById(R.id.ok).performClick();
        // Gives the picked language time to reach the service, which puts it in the label and
        // shows the dialog again.
        idle(400);
        assertEquals("French (fr)", service.targetLanguageText.getText().toString());
        assertEquals("English (en)", service.sourceLanguageText.getText().toString());
        assertTrue(windows().contains(service.dialogView));
    }

    @Test
    public void backAndOutsideTouchHideDialog() {
        tap();
        service.dialogView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(windows().contains(service.dialogView));
        // The head stays expanded after a hide: the first tap collapses it, the second shows the dialog.
        tap();
        tap();
        assertTrue(windows().contains(service.dialogView));
        long now = SystemClock.uptimeMillis();
        // A touch outside the dialog's window also hides it.
        service.dialogView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(windows().contains(service.dialogView));
    }
}

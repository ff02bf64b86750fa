/*
 * Tests the clipboard path: a clipboardservice started once in setup reacts to each new clip by
 * starting popup_clipboard with an intent. The test builds the popup from exactly that intent. The
 * translate helper clicks the translate button and polls the main looper until the progress bar
 * hides. rows() reads the History and Favourites databases to check what a translation or a
 * favourite click wrote. The tests cover a full translation, favourites, error toasts, a cleared
 * clip, a restart with a null intent, and the speak, copy, swap, picker, close and back controls.
 */
package tellania.vpn.litevpn.translate.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import data.DatabaseHelper;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.translate.adapter.LanguageSelectionActivity_widget;

import translation.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTranslatorTest {
    Application app;
    ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        TranslationServer.start();
        app = RuntimeEnvironment.getApplication();
        clipboard = app.getSystemService(ClipboardManager.class);
        // Only this watcher service is started here; the popups come later, one per copy.
        Robolectric.buildService(clipboardservice.class).create().startCommand(0, 1);
        choose("English (en)", "Spanish (es)");
    }

    void choose(String source, String target) {
        // "Select" holds the source label and "Target" the target label. apply() updates the
        // in-memory values at once, so the next read in this process sees them.
        app.getSharedPreferences("language_prefs", 0).edit().putString("Select", source).putString("Target", target).apply();
    }

    /** Copies the text and opens the popup that clipboardservice starts for it. */
    ServiceController<popup_clipboard> copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
        // The popup start must already be recorded when setPrimaryClip returns; the assertion
        // fails if the next started service is anything else.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(popup_clipboard.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(popup_clipboard.class, started).create().startCommand(0, 1);
    }

    void translate(popup_clipboard popup) throws InterruptedException {
        popup.changeButton.performClick();
        // Polls up to 300 times at 50 ms (about 15 s). The assertions after the loop turn a
        // timeout into a failure here, not in the caller.
        for (int i = 0; i < 300 && popup.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, popup.progressBar.getVisibility());
        assertEquals(View.VISIBLE, popup.changeButton.getVisibility());
    }

    static long rows(String db, String word, String translation) {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), db);
        // count(*) always returns one row, so moveToFirst needs no check; the cursor and helper
        // are closed before returning.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT count(*) FROM words WHERE word = ? AND translation = ?", new String[]{word, translation});
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        helper.close();
        return count;
    }

    @Test
    public void copiedTextOpensPopupThatTranslatesThroughServiceAndSavesHistory() throws Exception {
        popup_clipboard popup = copy("The house is big").get();
        assertTrue(popup.dialogView.isAttachedToWindow());
        assertEquals("The house is big", popup.inputText.getText().toString());
        translate(popup);
        assertEquals("La casa es grande", popup.outputText.getText().toString());
        assertEquals(1, rows("History.db", "The house is big", "La casa es grande"));
        // The favourite button appears once a translation has succeeded.
        assertEquals(View.VISIBLE, popup.favouriteButton.getVisibility());
    }

    @Test
    public void favouriteAddsThenRemovesAndSameLanguageCopiesAcross() throws Exception {
        // With source and target the same, the text is copied across and still saved to the
        // history.
        choose("English (en)", "English (en)");
        popup_clipboard popup = copy("house").get();
        translate(popup);
        assertEquals("house", popup.outputText.getText().toString());
        assertEquals(1, rows("History.db", "house", "house"));
        popup.favouriteButton.performClick();
        assertEquals(1, rows("Favourites.db", "house", "house"));
        assertEquals(R.drawable.ic_icon_check, shadowOf(popup.favouriteButton.getDrawable()).getCreatedFromResId());
        popup.favouriteButton.performClick();
        assertEquals(0, rows("Favourites.db", "house", "house"));
        assertEquals(R.drawable.ic_icon_uncheck, shadowOf(popup.favouriteButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineAndUnknownPairShowErrorsAndKeepTheButton() throws Exception {
        popup_clipboard popup = copy("house").get();
        // No pair exists from Japanese to Spanish, so the toast names the pair "jpn-spa" and the
        // output stays empty.
        popup.sourceLanguageView.setText("Japanese (ja)");
        translate(popup);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("jpn-spa"));
        assertEquals("", popup.outputText.getText().toString());

        // With no active network the click fails at once with "Network Error", before any progress
        // bar shows, so no polling is needed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        popup.changeButton.performClick();
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, popup.progressBar.getVisibility());
        assertEquals(View.VISIBLE, popup.changeButton.getVisibility());
    }

    @Test
    public void clearedClipUnpickedLanguagesAndFailedWindowCrashNothing() {
        // Clearing the clip starts no popup.
        clipboard.clearPrimaryClip();
        assertNull(shadowOf(app).getNextStartedService());

        // With the preferences wiped, the popup shows the placeholder "Select" and translating
        // only toasts "No Selection".
        app.getSharedPreferences("language_prefs", 0).edit().clear().apply();
        popup_clipboard popup = copy("house").get();
        assertEquals("Select", popup.sourceLanguageView.getText().toString());
        popup.changeButton.performClick();
        assertEquals("No Selection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, popup.changeButton.getVisibility());

        // a restart after the process died hands a null intent
        ServiceController<popup_clipboard> restarted = Robolectric.buildService(popup_clipboard.class).create();
        // onStartCommand is called by hand with a null intent, and the service must then stop
        // itself.
        restarted.get().onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
        restarted.destroy();
    }

    @Test
    public void speakCopySwapLabelsCloseAndBack() {
        ServiceController<popup_clipboard> controller = copy("house");
        popup_clipboard popup = controller.get();
        popup.outputText.setText("casa");
        popup.speakButton.performClick();
        // Until Spanish is registered with the TTS shadow, speaking only toasts that the language
        // is unsupported.
        assertEquals("This Language is not supported", ShadowToast.getTextOfLatestToast());
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        popup.speakButton.performClick();
        ShadowTextToSpeech tts = shadowOf(popup.textToSpeech);
        assertEquals("casa", tts.getLastSpokenText());
        assertEquals("es", tts.getCurrentLanguage().getLanguage());

        popup.copyButton.performClick();
        assertEquals("=> casa", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the result back onto the clipboard must not start another popup, or each copy
        // would open a new one.
        assertNull(shadowOf(app).getNextStartedService());

        popup.languageButton.performClick();
        assertEquals("Spanish (es)", popup.sourceLanguageView.getText().toString());
        assertEquals("English (en)", popup.targetLanguageView.getText().toString());
        // The swap is saved to the preferences under "Select".
        assertEquals("Spanish (es)", app.getSharedPreferences("language_prefs", 0).getString("Select", null));
        popup.targetLanguageView.performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageSelectionActivity_widget.class.getName(), picker.getComponent().getClassName());
        assertEquals("target", picker.getStringExtra("selectedlang"));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as this service.
        assertTrue((picker.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        LanguageSelectionActivity_widget activity = Robolectric.buildActivity(LanguageSelectionActivity_widget.class, picker).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text)).setText("french");
        // Runs the posted filtering so the first row is French before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.recyclerView.getChildAt(0).performClick();
        activity.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("French (fr)", popup.targetLanguageView.getText().toString());
        // The language label follows the target label.
        assertEquals("French (fr)", popup.languageLabel.getText().toString());
        assertEquals("Spanish (es)", popup.sourceLanguageView.getText().toString());

        popup.dialogView.findViewById(R.id.close).performClick();
        assertEquals("", popup.inputText.getText().toString());
        assertEquals("", popup.outputText.getText().toString());

        popup.dialogView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back asks for popup_clipboard to be stopped; destroying it then detaches the dialog
        // window.
        assertEquals(popup_clipboard.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertFalse(popup.dialogView.isAttachedToWindow());
    }
}

/*
 * Tests the language pickers and the translator screen, which all share the "language_prefs"
 * preferences. Pickers are opened with a "selectedlang" extra that chooses the key the choice is
 * stored under. rows reads the RecyclerView's laid-out children after draining the looper, and
 * pick narrows to one row, taps it and checks its tick icon. The last test enters from
 * MainActivity with the VPN service unbindable, then follows the translator to its pickers and
 * back through resume.
 */
package tellania.vpn.litevpn.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import data.Languages;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.features.main.MainActivity;
import tellania.vpn.litevpn.translate.adapter.LanguageSelectionActivity_widget;
import tellania.vpn.litevpn.translate.adapter.SingleSelectionActivity;
import tellania.vpn.litevpn.translate.clipboard.clipboardservice;
import vpn.service.LiteVpnService;

@RunWith(RobolectricTestRunner.class)
public class TranslatorScreensTest {

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the file name must match the one the screens use.
        return RuntimeEnvironment.getApplication().getSharedPreferences("language_prefs", 0);
    }

    static <T extends Activity> T open(Class<T> type, String which) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("selectedlang", which);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Only children currently laid out are read, so an unfiltered list yields just its first rows.
     * That is why the tests compare adapter.getItemCount for the full length and rows for the
     * first entry or a filtered result.
     */
    static List<String> rows(Activity picker) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.language_name)).getText().toString());
        }
        return shown;
    }

    /** Types the query, taps the only row left, and checks that it shows as selected. */
    static void pick(Activity picker, String query) {
        ((EditText) picker.findViewById(R.id.edit_text)).setText(query);
        // The query must leave exactly one row, or the test fails before anything is clicked.
        assertEquals(1, rows(picker).size());
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView check = list.getChildAt(0).findViewById(R.id.language_check);
        assertEquals(R.drawable.ic_icon_check, shadowOf(check.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void singleSelectionListsFiltersAndStoresUnderEachKey() {
        SingleSelectionActivity picker = open(SingleSelectionActivity.class, "select");
        assertEquals(Languages.names.length, picker.adapter.getItemCount());
        assertEquals("Afrikaans (af)", rows(picker).get(0));
        picker.findViewById(R.id.ok).performClick();
        // OK with nothing chosen stores nothing and opens nothing here, unlike the widget picker,
        // which toasts.
        assertFalse(prefs().contains("Select"));
        assertNull(shadowOf(picker).getNextStartedActivity());
        // Filtering ignores case, so "sPaN" leaves only Spanish. Clearing the text restores the
        // full count.
        picker.searchEditText.setText("sPaN");
        assertEquals(List.of("Spanish (es)"), rows(picker));
        picker.searchEditText.setText("");
        assertEquals(Languages.names.length, picker.adapter.getItemCount());

        // Pairs each extra with the key it must land under. "select" and "target" are capitalised,
        // while "default" is stored under its own name.
        String[][] keys = {{"select", "Select"}, {"target", "Target"}, {"default", "default"}};
        for (String[] key : keys) {
            picker = open(SingleSelectionActivity.class, key[0]);
            pick(picker, "german");
            picker.findViewById(R.id.ok).performClick();
            assertEquals("German (de)", prefs().getString(key[1], null));
            // After storing, the picker opens the translator screen.
            assertEquals(Translate_MainActivity.class.getName(),
                    shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void widgetPickerRefusesNoSelectionThenStoresFlagsFinishesAndBroadcasts() {
        // An array so the anonymous receiver can count. It is registered before the picker opens,
        // so the single broadcast from OK is seen.
        int[] received = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("custom-event-name"));
        // This is a static flag that other tests set, so it is reset first.
        Translate_MainActivity.languageChanged = false;
        LanguageSelectionActivity_widget picker = open(LanguageSelectionActivity_widget.class, "target");
        assertEquals("Afrikaans (af)", rows(picker).get(0));
        assertEquals(Languages.names.length, picker.adapter.getItemCount());
        picker.findViewById(R.id.ok).performClick();
        assertEquals("No Selection", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        picker.searchEditText.setText("ENG");
        // "ENG" matches both names as a case-insensitive substring, kept in list order.
        assertEquals(List.of("Bengali (bn)", "English (en)"), rows(picker));
        picker.searchEditText.setText("");
        assertEquals(Languages.names.length, picker.adapter.getItemCount());
        pick(picker, "English");
        picker.findViewById(R.id.ok).performClick();
        // The local broadcast is delivered through the main looper, so it is counted only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("English (en)", prefs().getString("Target", null));
        assertTrue(Translate_MainActivity.languageChanged);
        assertTrue(picker.isFinishing());
        assertEquals(1, received[0]);
    }

    @Test
    public void mainOpensTranslatorWhichShowsLanguagesStartsClipboardTranslatorAndOpensPickers() {
        // apply updates the in-memory preferences at once, so the translator reads them when it is
        // created.
        prefs().edit().putString("Select", "English (en)").putString("Target", "Spanish (es)").apply();
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), LiteVpnService.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.open_translator).performClick();
        ActivityController<Translate_MainActivity> controller =
                Robolectric.buildActivity(Translate_MainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Translate_MainActivity screen = controller.get();
        assertEquals("English (en)", screen.sourceLanguage.getText().toString());
        assertEquals("Spanish (es)", screen.targetLanguage.getText().toString());
        // Opening the translator also starts clipboardservice.
        assertEquals(clipboardservice.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        screen.sourceLanguage.performClick();
        // The source label opens a picker with "select"; the target label opens
        // SingleSelectionActivity with "target".
        assertEquals("select", shadowOf(screen).getNextStartedActivity().getStringExtra("selectedlang"));
        screen.targetLanguage.performClick();
        Intent target = shadowOf(screen).getNextStartedActivity();
        assertEquals(SingleSelectionActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("target", target.getStringExtra("selectedlang"));

        prefs().edit().putString("Select", "French (fr)").apply();
        // While languageChanged is false, a resume keeps the old labels even though "French (fr)"
        // is stored. Once it is true, the next resume reloads them.
        controller.pause().resume();
        assertEquals("English (en)", screen.sourceLanguage.getText().toString());
        Translate_MainActivity.languageChanged = true;
        controller.pause().resume();
        assertEquals("French (fr)", screen.sourceLanguage.getText().toString());
    }
}

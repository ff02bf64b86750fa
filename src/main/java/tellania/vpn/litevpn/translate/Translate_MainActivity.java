/*
 * Translator home screen that shows the stored source and target language names and opens the
 * single-selection picker for either one. Each time it is created it starts the clipboard and chat
 * head services. The labels are read at creation, and on resume only when the static
 * languageChanged flag is set; the flag is then cleared.
 */
package tellania.vpn.litevpn.translate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import prefs.AppPreferences;

import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.translate.adapter.SingleSelectionActivity;
import tellania.vpn.litevpn.translate.chathead.ChatHeadService;
import tellania.vpn.litevpn.translate.clipboard.clipboardservice;

/**
 * The translator's screen: shows the chosen source and target languages, opens the picker for
 * each, and starts the translators that run in the background.
 */
public class Translate_MainActivity extends Activity {
    /** Set by the widget picker when it stores a language, so the labels are read again. */
    public static boolean languageChanged;
    public TextView sourceLanguage;
    public TextView targetLanguage;
    public AppPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_main);
        preferences = new AppPreferences(this);
        sourceLanguage = findViewById(R.id.source_language);
        targetLanguage = findViewById(R.id.target_language);
        sourceLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker("select");
            }
        });
        targetLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker("target");
            }
        });
        // Labels fall back to "Select" and "Target" when no language has been stored yet.
        showLanguages();
        // Calling startService on a service that is already running does not create a second
        // instance; it only delivers the intent again.
        startService(new Intent(this, clipboardservice.class));
        startService(new Intent(this, ChatHeadService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (languageChanged) {
            // Cleared before reading, so one change causes exactly one refresh.
            languageChanged = false;
            showLanguages();
        }
    }

    public void showLanguages() {
        sourceLanguage.setText(preferences.getSourceLanguage("Select"));
        targetLanguage.setText(preferences.getTargetLanguage("Target"));
    }

    public void openPicker(String which) {
        // The extra names the language to edit: "select" for source and "target" for target, the
        // same values the overlay listeners send.
        startActivity(new Intent(this, SingleSelectionActivity.class).putExtra("selectedlang", which));
    }
}

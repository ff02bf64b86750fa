/*
 * Swaps the clipboard popup's source and target labels and stores the swapped pair through
 * AppPreferences.
 */
package fi;

import android.view.View;

import prefs.AppPreferences;

import tellania.vpn.litevpn.translate.clipboard.popup_clipboard;

/**
 * The popup's swap button: swaps the source and target languages on screen and in the
 * preferences.
 */
public class LanguageClickListener implements View.OnClickListener {
    public popup_clipboard popup;

    public LanguageClickListener(popup_clipboard popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        String source = popup.sourceLanguageView.getText().toString();
        String target = popup.targetLanguageView.getText().toString();
        popup.sourceLanguageView.setText(target);
        popup.targetLanguageView.setText(source);
        // languageLabel gets the old source, which is now the target: English to French becomes
        // French to English, the label shows English, and saveLanguages gets French then English.
        popup.languageLabel.setText(source);
        AppPreferences.saveLanguages(target, source);
    }
}

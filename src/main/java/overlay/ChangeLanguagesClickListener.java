/*
 * Swaps the floating dialog's source and target labels, copies the new target to the camera label,
 * and saves the new source and target through AppPreferences.
 */
package overlay;

import android.view.View;

import prefs.AppPreferences;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Swaps the source and target languages, on screen and in the preferences.
 */
public class ChangeLanguagesClickListener implements View.OnClickListener {
    public ChatHeadService service;

    public ChangeLanguagesClickListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        String source = service.sourceLanguageText.getText().toString();
        String target = service.targetLanguageText.getText().toString();
        service.sourceLanguageText.setText(target);
        service.targetLanguageText.setText(source);
        // cameraLanguageText takes the old source, which is now the target.
        service.cameraLanguageText.setText(source);
        AppPreferences.saveLanguages(target, source);
    }
}

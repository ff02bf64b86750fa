/*
 * Empties both the floating dialog's input and its translation field; nothing in the database or
 * the preferences changes.
 */
package overlay;

import android.view.View;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Clears the input and the translation.
 */
public class CloseClickListener implements View.OnClickListener {
    public ChatHeadService service;

    public CloseClickListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.inputText.setText("");
        service.translatedText.setText("");
    }
}

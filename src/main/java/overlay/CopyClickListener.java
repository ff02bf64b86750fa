/*
 * Forwards the tap to ChatHeadService.copyTranslatedText, which does the copying.
 */
package overlay;

import android.view.View;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Copies the translation to the clipboard.
 */
public class CopyClickListener implements View.OnClickListener {
    public ChatHeadService service;

    public CopyClickListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.copyTranslatedText();
    }
}

/*
 * Click handler that reads the first clipboard item, turned into text, and writes it into the chat
 * head service's input field, replacing what was there.
 */
package overlay;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Puts the clipboard's text into the input field.
 */
public class PasteClickListener implements View.OnClickListener {
    public ChatHeadService service;

    public PasteClickListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) service.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Both checks guard getItemAt(0): a missing clip or one with zero items leaves the field
        // unchanged.
        if (clip != null && clip.getItemCount() > 0) {
            service.inputText.setText(clip.getItemAt(0).coerceToText(service));
        }
    }
}

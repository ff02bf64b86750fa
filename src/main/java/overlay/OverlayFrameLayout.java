/*
 * Root view of the chat head dialog; it takes the Back key before its children see it.
 */
package overlay;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * The chat head dialog's root: Back hides the dialog.
 */
public class OverlayFrameLayout extends FrameLayout {
    public ChatHeadService service;

    public OverlayFrameLayout(Context context, ChatHeadService service) {
        super(context);
        this.service = service;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the press and the release of Back are consumed, but only the press hides the
        // dialog, so one press hides it once; every other key goes on to the usual dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) service.hideDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

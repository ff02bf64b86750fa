/*
 * Hides the floating dialog when its window reports a touch outside it.
 */
package overlay;

import android.view.MotionEvent;
import android.view.View;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * A touch outside the dialog's window hides the dialog.
 */
public class LayoutTouchListener implements View.OnTouchListener {
    public ChatHeadService service;

    public LayoutTouchListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every other event returns false, so the dialog's own views still receive it.
        if (event.getAction() != MotionEvent.ACTION_OUTSIDE) return false;
        service.hideDialog();
        return true;
    }
}

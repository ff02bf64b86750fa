/*
 * Tracks one touch sequence on the chat head using fields kept on ChatHeadService: the window and
 * finger positions at ACTION_DOWN, and whether the touch has become a drag. Moves reposition the
 * head's window through WindowManager. ACTION_UP either toggles the dialog or checks the drop
 * point against the removal image.
 */
package overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Drags the chat head and shows the removal target while it moves. Dropping the head on the target
 * stops the service; a touch that never moved past the slop is a tap that toggles the dialog.
 */
public class HeadTouchListener implements View.OnTouchListener {
    /**
     * Raw pixel distance, on each axis, that the finger must move from where it went down before
     * the touch counts as a drag.
     */
    public static final int SLOP = 10;
    public ChatHeadService service;

    public HeadTouchListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.chatHeadView.getLayoutParams();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                service.touchStartX = params.x;
                service.touchStartY = params.y;
                service.touchOffsetX = rawX;
                service.touchOffsetY = rawY;
                service.isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = rawX - service.touchOffsetX;
                int dy = rawY - service.touchOffsetY;
                // Until a drag starts, moves under SLOP on both axes are ignored; once it has
                // started it continues even if the finger returns near the start. Example: head at
                // x 100 and finger down at raw x 300; raw 306 gives dx 6 and is ignored, while raw
                // 312 gives dx 12 and moves the head to x 112.
                if (!service.isDragging && Math.abs(dx) < SLOP && Math.abs(dy) < SLOP) break;
                service.isDragging = true;
                params.x = service.touchStartX + dx;
                params.y = service.touchStartY + dy;
                service.windowManager.updateViewLayout(service.chatHeadView, params);
                service.removeView.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                if (!service.isDragging) {
                    ChatHeadService.toggleDialog(service);
                    break;
                }
                service.isDragging = false;
                // INVISIBLE keeps the removal view laid out, so the image still has a screen
                // position and size to test against.
                service.removeView.setVisibility(View.INVISIBLE);
                service.removeImage.getLocationOnScreen(service.screenLocation);
                service.visibleRect.set(service.screenLocation[0], service.screenLocation[1],
                        service.screenLocation[0] + service.removeImage.getWidth(),
                        service.screenLocation[1] + service.removeImage.getHeight());
                // Only the finger's raw position is tested, not the head's bounds.
                if (service.visibleRect.contains(rawX, rawY)) service.stopSelf();
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed and leave lastAction
                // unchanged.
                return false;
        }
        service.lastAction = event.getAction();
        return true;
    }
}

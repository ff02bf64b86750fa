/*
 * Countdown timer that moves the chat head's overlay window along the offsets computed from
 * elapsed time and start y. When it finishes, it pins the head at y 0 and, only if the service
 * still marks the dialog as shown, adds the dialog window below it. It works through the service's
 * own window manager, views and layout params.
 */
package overlay;

import android.os.CountDownTimer;
import android.view.WindowManager;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Snaps the chat head from its y to the top of the screen with a damped bounce
 * (ChatHeadService.computeOffset), then shows the dialog just below the head.
 */
public class SnapAnimator extends CountDownTimer {
    public ChatHeadService service;
    public long duration;
    public int startY;

    public SnapAnimator(ChatHeadService service, long duration, long interval, int startY) {
        super(duration, interval);
        this.service = service;
        this.duration = duration;
        this.startY = startY;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Elapsed time is duration minus time left: with a 500 ms run and 200 ms left, the offset
        // is computed for 300 ms.
        moveHead((int) ChatHeadService.computeOffset(service, duration - millisUntilFinished, startY));
    }

    @Override
    public void onFinish() {
        moveHead(0);
        if (!service.isDialogShown) return;
        // The head now sits at y 0, so a y equal to its height puts the dialog directly under it.
        service.dialogLayoutParams.y = service.chatHeadView.getHeight();
        service.windowManager.addView(service.dialogView, service.dialogLayoutParams);
    }

    /**
     * Edits the head's existing layout params and passes them back to the window manager, which is
     * what moves the window.
     */
    public void moveHead(int y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.chatHeadView.getLayoutParams();
        params.y = y;
        service.windowManager.updateViewLayout(service.chatHeadView, params);
    }
}

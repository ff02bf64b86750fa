/*
 * Watches the system clipboard from a foreground service and, for each new clip that did not come
 * from the popup's own copy button, restarts popup_clipboard with the clip text in the
 * "copiedLink" extra. onCreate registers the clip listener and onDestroy removes it and cancels
 * the notification, so the listener lives as long as the service does. onStartCommand posts the
 * ongoing notification on every start, and onTaskRemoved schedules a one-shot alarm that starts
 * the service again.
 */
package tellania.vpn.litevpn.translate.clipboard;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import tellania.vpn.litevpn.R;

public class clipboardservice extends Service {

    public ClipboardManager clipboardManager;
    public NotificationManager notificationManager;
    public ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {
            // A cleared clipboard, or a clip this service may not read, has no item to show.
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) return;
            // Concatenating with "" turns a clip item that has no text into the string "null"
            // instead of a null reference, so the prefix check below never sees null.
            String copiedLink = "" + clip.getItemAt(0).getText();
            // Text copied from the popup starts with "=> " and must not open it again
            if(copiedLink.length()>3 && String.valueOf(copiedLink.substring(0, 3)).equals("=> ")){

            }
            else {
                Intent popupIntent = new Intent(getApplicationContext(), popup_clipboard.class);
                // popup_clipboard shows its window only on its first start, so the running one is
                // stopped first; its onDestroy removes the old window before the new clip is
                // shown.
                stopService(popupIntent);
                popupIntent.putExtra("copiedLink", copiedLink);
                startService(popupIntent);

            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, null);
        Notification notification;
        builder.setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher).setContentText("Running in background").setOngoing(true).setAutoCancel(false).setPriority(Notification.PRIORITY_MIN).setCategory(Notification.CATEGORY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) builder.setChannelId("channel_01");
        notification = builder.build();
        // Uses the same id that onDestroy cancels; calling startForeground on every start just
        // posts the notification again.
        startForeground(9083151, notification);
        // The return value tells the system whether to recreate the service if its process is
        // killed: the first start returns the base Service result, and later starts return
        // START_NOT_STICKY.
        if (startId == 1) {
            return super.onStartCommand(intent, flags, startId);
        } else
            return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipListener);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        if (notificationManager != null)
            notificationManager.cancel(9083151);
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Schedule a restart of this service one second after the task is removed
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        // Request code 1 with FLAG_ONE_SHOT gives an intent that can be sent only once;
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device, so the restart
        // may come later than one second.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingIntent);
        super.onTaskRemoved(rootIntent);
    }
}

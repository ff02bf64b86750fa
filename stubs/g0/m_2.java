// Stand-in for an obfuscated library class: androidx.core's notification builder. The caller sets
// the notification's time and icon on t, the priority j, the category n and the channel id r;
// a() hands them on to NotificationCompat.Builder.
package g0;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class m_2 {
    public Notification t = new Notification();
    public int j;
    public String n;
    public String r;
    public Context context;
    public CharSequence text;

    public m_2(Context context, String channelId) {
        this.context = context;
        this.r = channelId;
    }

    public void d(CharSequence text) {
        this.text = text;
    }

    public void e(int flag, boolean on) {
        if (on) t.flags |= flag;
        else t.flags &= ~flag;
    }

    public Notification a() {
        Notification notification = new NotificationCompat.Builder(context, r).setContentText(text)
                .setWhen(t.when).setSmallIcon(t.icon).setPriority(j).setCategory(n).build();
        notification.flags |= t.flags;
        return notification;
    }
}

package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The reminder channel; its id is the one TodoReminderReceiver's notifications use. */
public abstract class NotificationChannelFactory {
    public static NotificationChannel createReminderChannel() {
        return NotificationChannelHelper.createChannel("todo_reminder_channel", "待办提醒", NotificationManager.IMPORTANCE_HIGH);
    }
}

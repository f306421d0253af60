/*
 * Static wrappers that build a notification channel, from an id, display name and importance
 * level, or a channel group, from an id and name. The two remaining methods have empty bodies.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;

public abstract class NotificationChannelHelper {
    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static NotificationChannelGroup createChannelGroup(String groupId, CharSequence name) {
        return new NotificationChannelGroup(groupId, name);
    }

    public static void noOp() {}

    public static void emptyHook() {}
}

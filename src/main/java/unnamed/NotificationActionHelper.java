/*
 * Sets a semantic action code on a notification action builder through one static call.
 */
package unnamed;

import android.app.Notification;

public abstract class NotificationActionHelper {
    public static void setSemanticAction(Notification.Action.Builder builder, int action) {
        builder.setSemanticAction(action);
    }
}

/*
 * Static helpers that configure a reminder notification channel and build a vibration waveform.
 * Each wraps one framework call with fixed arguments, so callers pick features by choosing which
 * helpers to call.
 */
package unnamed;

import android.app.NotificationChannel;
import android.os.VibrationEffect;

public abstract class NotificationChannelUtils {
    public static VibrationEffect createVibrationPattern(long[] pattern) {
        // Repeat index 0 loops the waveform from its first element until the vibration is
        // cancelled.
        return VibrationEffect.createWaveform(pattern, 0);
    }

    public static void setChannelDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("\u5f85\u529e\u4e8b\u9879\u63d0\u9192\u901a\u77e5\uff08\u652f\u6301\u58f0\u97f3\u3001\u9707\u52a8\u3001\u95ea\u5149\u706f\uff09");
    }

    public static void enableChannelVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(true);
    }

    public static void enableChannelLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(true);
    }

    public static void setChannelLightColorRed(NotificationChannel notificationChannel) {
        // -65536 is 0xFFFF0000 as a signed int, the ARGB value of Color.RED.
        notificationChannel.setLightColor(-65536);
    }
}

/*
 * Thin static wrappers, each making one framework call on PrecomputedText params, a
 * Notification.Builder or a Ringtone. Callers reach these APIs through this one holder.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;
import android.media.Ringtone;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PlatformCompat {
    public static PrecomputedText.Params.Builder newPrecomputedParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void addPersonToNotification(Notification.Builder builder, Person person) {
        builder.addPerson(person);
    }

    public static void setRingtoneLooping(Ringtone ringtone) {
        // Looping is always switched on; nothing here switches it off.
        ringtone.setLooping(true);
    }
}

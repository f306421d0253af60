/*
 * Performs one context-bound side effect: whatever the type, it stops reminder alerts and
 * cancels vibration. The receiver
 * constructor always selects that branch with type 4, and its receiver argument is not
 * stored.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

import com.example.myapplication.TodoReminderReceiver;

public final class SideEffectRunnable implements Runnable {
    public final int type;
    public final Context context;

    public SideEffectRunnable(TodoReminderReceiver receiver, Context context) {
        this.type = 4;
        this.context = context;
    }

    public SideEffectRunnable(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default:
                // stopAlerts runs outside the try block; only the vibrator lookup and cancel are
                // guarded, and a failure there is only printed.
                TodoReminderReceiver.stopAlerts();
                try {
                    Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.cancel();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}

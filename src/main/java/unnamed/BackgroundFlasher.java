/*
 * Self-reposting Runnable that flashes the input field, alternating a highlight color and white
 * every 120 ms for four steps, then leaves the field white.
 */
package unnamed;

import android.os.Handler;

import com.example.myapplication.MainActivity;

public final class BackgroundFlasher implements Runnable {
    public final MainActivity activity;
    public final Handler handler;
    public int step;
    public boolean highlighted;

    public BackgroundFlasher(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.step = 0;
        this.highlighted = false;
    }

    @Override
    public void run() {
        // Steps 0 and 2 paint the highlight and steps 1 and 3 paint white; the state is never
        // reset, so any later run only paints white and stops.
        if (this.step >= 4) {
            MainActivity.getInputField(this.activity).setBackgroundColor(0xFFFFFFFF);
            return;
        }
        int color = this.highlighted ? 0xFFFFFFFF : 0xFFE8F5E9;
        MainActivity.getInputField(this.activity).setBackgroundColor(color);
        this.highlighted = !this.highlighted;
        this.step++;
        this.handler.postDelayed(this, 120L);
    }
}

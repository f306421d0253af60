/*
 * Periodically sends the fragment's accumulated movement as one move command and reschedules
 * itself every 40 ms on the fragment's handler.
 */
package unnamed;

import com.example.myapplication.MouseFragment;

public final class MouseMoveSender implements Runnable {
    public final MouseFragment fragment;

    public MouseMoveSender(MouseFragment mouseFragment) {
        this.fragment = mouseFragment;
    }

    @Override
    public final void run() {
        int accumX = fragment.moveAccumX;
        // Nothing is sent while both totals are zero, but the loop still reschedules. Totals of 3
        // and -2 send "=MOVE:3,-2" and reset both to 0.
        if (accumX != 0 || fragment.moveAccumY != 0) {
            int accumY = fragment.moveAccumY;
            fragment.moveAccumX = 0;
            fragment.moveAccumY = 0;
            fragment.sendCommand("=MOVE:" + accumX + "," + accumY);
        }
        // Keeps running until the runnable is removed from the handler.
        fragment.handler.postDelayed(this, 40L);
    }
}

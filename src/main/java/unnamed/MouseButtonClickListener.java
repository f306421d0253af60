/*
 * Turns a click on one of several mouse-control views into a fixed text command sent through the
 * fragment. The command is picked by the index given when the listener is created.
 */
package unnamed;

import android.view.View;

import com.example.myapplication.MouseFragment;

public final class MouseButtonClickListener implements View.OnClickListener {
    /**
     * Indexes 0 to 4 send left click, double click, right click, middle click and scroll by 1. Any
     * other index, including negatives, sends a scroll by -1.
     */
    public final int index;
    public final MouseFragment fragment;

    public MouseButtonClickListener(MouseFragment mouseFragment, int i) {
        this.index = i;
        this.fragment = mouseFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        MouseFragment mouseFragment = this.fragment;
        switch (i) {
            case 0:
                mouseFragment.sendCommand("=CLICK_LEFT");
                return;
            case 1:
                mouseFragment.sendCommand("=DOUBLE");
                return;
            case 2:
                mouseFragment.sendCommand("=CLICK_RIGHT");
                return;
            case 3:
                mouseFragment.sendCommand("=CLICK_MIDDLE");
                return;
            case 4:
                mouseFragment.sendCommand("=SCROLL:1");
                return;
            default:
                mouseFragment.sendCommand("=SCROLL:-1");
                return;
        }
    }
}

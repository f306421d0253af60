/*
 * Drag switch of the mouse page (mode 1): turns drag mode on or off. Switching it off while the
 * left button is held releases the button and ends that gesture without a click.
 */
package unnamed;

import android.widget.CompoundButton;

import com.example.myapplication.MouseFragment;

public final class DragSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final MouseFragment fragment;

    public DragSwitchCheckListener(int mode, MouseFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        MouseFragment fragment = this.fragment;
        fragment.dragMode = checked;
        if (!checked && fragment.leftDown) {
            fragment.leftDown = false;
            // The gesture under the finger no longer counts as a tap, so lifting it sends no click
            fragment.moved = true;
            fragment.sendCommand("=RELEASE_LEFT");
            return;
        }
        fragment.updateStatus();
    }
}

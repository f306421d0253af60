/*
 * Runnable that applies a static helper to the stored view when run. Kind 0 calls BottomAppBar.a,
 * and every other kind calls DateSelector.b.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.datepicker.DateSelector;

public final class ViewTask implements Runnable {
    public final int kind;
    public final View view;

    public ViewTask(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0x00: {
                BottomAppBar.a(view);
                break;
            }
            default: {
                DateSelector.b(view);
                break;
            }
        }
    }
}

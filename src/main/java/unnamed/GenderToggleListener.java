/*
 * eGFR sex buttons: mode 0 selects male, 1 female, in the shared one-element flag.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import com.example.myapplication.CalculatorFragment;

public final class GenderToggleListener implements View.OnClickListener {
    /**
     * A one-element array shared with the fragment, so the handler called here can change the
     * chosen sex in place.
     */
    public final boolean[] isMale;
    public final Button tapped;
    public final Button other;
    public final int mode;

    public GenderToggleListener(boolean[] isMale, Button tapped, Button other, int mode) {
        this.isMale = isMale;
        this.tapped = tapped;
        this.other = other;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 calls the male handler, and every other mode, not only 1, calls the female one.
        // Both handlers receive tapped and other in the order given.
        if (mode == 0) {
            CalculatorFragment.dispatchSelectEgfrGender(isMale, tapped, other, v);
        } else {
            CalculatorFragment.dispatchSelectEgfrFemale(isMale, tapped, other, v);
        }
    }
}

/*
 * Dose button of a weight-based calculator: mode 0 tenecteplase, 1 alteplase (rt-PA), 2 tirofiban.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.example.myapplication.CalculatorFragment;

/**
 * One class serves all three weight-based dose buttons; mode alone picks the static
 * CalculatorFragment handler.
 */
public final class DoseCalcClickListener implements View.OnClickListener {
    public final CalculatorFragment fragment;
    /**
     * The field itself is kept and passed on, not a copy of its text.
     */
    public final EditText weight;
    public final int mode;

    public DoseCalcClickListener(CalculatorFragment fragment, EditText weight, int mode) {
        this.fragment = fragment;
        this.weight = weight;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Any mode other than 0 or 1 takes the default, so mode 2 and an unknown mode 7 both call
        // the tirofiban handler.
        switch (mode) {
            case 0:
                CalculatorFragment.dispatchCalculateTenecteplaseDose(fragment, weight, v);
                return;
            case 1:
                CalculatorFragment.dispatchCalculateRtpaDose(fragment, weight, v);
                return;
            default:
                CalculatorFragment.dispatchCalculateTirofibanDose(fragment, weight, v);
        }
    }
}

/*
 * Calculate button: mode 0 totals MoCA (items, scores, education holder), mode 1 computes eGFR
 * (age field, creatinine field, sex flag).
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.example.myapplication.CalculatorFragment;

/**
 * One listener serves both calculators. The three Object slots carry either set of arguments, and
 * onClick casts them according to mode.
 */
public final class TotalScoreClickListener implements View.OnClickListener {
    public final CalculatorFragment fragment;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    public TotalScoreClickListener(CalculatorFragment fragment, Object first, Object second, Object third, int mode) {
        this.fragment = fragment;
        this.first = first;
        this.second = second;
        this.third = third;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 expects String[][], int[] and int[], and any other mode expects two EditTexts and
        // a boolean[]. Slots filled for the wrong mode throw ClassCastException on click.
        if (mode == 0) {
            CalculatorFragment.onMocaSubmitClick(fragment, (String[][]) first, (int[]) second, (int[]) third, v);
        } else {
            CalculatorFragment.onEgfrCalculate(fragment, (EditText) first, (EditText) second, (boolean[]) third, v);
        }
    }
}

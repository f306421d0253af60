/*
 * Click listener for a calculator row or level button: hands the fixed index to the fragment
 * handler that the mode picks.
 */
package unnamed;

import android.view.View;

import com.example.myapplication.CalculatorFragment;

/**
 * One class serves several kinds of calculator rows and buttons. mode alone decides which static
 * CalculatorFragment handler gets the fixed index and the clicked view.
 */
public final class IndexClickListener implements View.OnClickListener {
    public final CalculatorFragment fragment;
    public final int index;
    public final int mode;

    public IndexClickListener(CalculatorFragment fragment, int index, int mode) {
        this.fragment = fragment;
        this.index = index;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Mode 1 has no case of its own, so it falls to the water-swallow handler like any
        // unlisted mode. For example, mode 1 with index 3 calls onWaterSwallowGradeSelected with
        // 3.
        switch (mode) {
            case 0:
                CalculatorFragment.onMrsOptionClick(fragment, index, v);
                // Each case returns, so exactly one handler runs per click.
                return;
            case 2:
                CalculatorFragment.onCustomGuideItemClick(fragment, index, v);
                return;
            case 3:
                CalculatorFragment.dispatchCalculatorSelected(fragment, index, v);
                return;
            case 4:
                CalculatorFragment.onPsychItemClick(fragment, index, v);
                return;
            case 5:
                CalculatorFragment.onCalcItemClick(fragment, index, v);
                return;
            default:
                CalculatorFragment.onWaterSwallowGradeSelected(fragment, index, v);
        }
    }
}

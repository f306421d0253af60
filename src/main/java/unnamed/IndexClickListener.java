/*
 * Click listener for a calculator row or level button: hands the fixed index to the fragment
 * handler that the mode picks.
 */
package unnamed;

import android.view.View;

import com.example.myapplication.CalculatorFragment;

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
        switch (mode) {
            case 0:
                fragment.onMrsOptionClick(index, v);
                return;
            case 2:
                fragment.onCustomGuideItemClick(index, v);
                return;
            case 3:
                CalculatorFragment.dispatchCalculatorSelected(fragment, index, v);
                return;
            case 4:
                fragment.onPsychItemClick(index, v);
                return;
            case 5:
                fragment.onCalcItemClick(index, v);
                return;
            default:
                fragment.onWaterSwallowGradeSelected(index, v);
        }
    }
}

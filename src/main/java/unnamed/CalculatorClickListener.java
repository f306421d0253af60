/*
 * One click-listener class shared by several CalculatorFragment buttons. The mode fixed at
 * construction picks which static fragment handler gets the fragment and the clicked view, so each
 * button needs its own instance with the right mode.
 */
package unnamed;

import android.view.View;

import com.example.myapplication.CalculatorFragment;

public final class CalculatorClickListener implements View.OnClickListener {
    public final int mode;
    public final CalculatorFragment fragment;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        CalculatorFragment fragment = this.fragment;
        // Modes 0 to 4 map to send-from-history, back, first list item, menu and reset.
        switch (mode) {
            case 0:
                CalculatorFragment.onHistorySendClick(fragment, view);
                return;
            case 1:
                CalculatorFragment.onBackButtonClick(fragment, view);
                return;
            case 2:
                CalculatorFragment.onCalculatorListFirstClick(fragment, view);
                return;
            case 3:
                CalculatorFragment.onCalculatorMenuClick(fragment, view);
                return;
            case 4:
                CalculatorFragment.onCalculatorResetClick(fragment, view);
                return;
            // Mode 5 and any value outside 0 to 4 reach onHistoryClearClick.
            default:
                CalculatorFragment.onHistoryClearClick(fragment, view);
                return;
        }
    }

    public CalculatorClickListener(CalculatorFragment calculatorFragment, int i) {
        this.mode = i;
        this.fragment = calculatorFragment;
    }
}

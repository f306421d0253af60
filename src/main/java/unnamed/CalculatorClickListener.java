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
        // Modes 0 to 4 map to send all history, back to the list, stroke guideline, add note and
        // leave the page.
        switch (mode) {
            case 0:
                CalculatorFragment.onHistorySendClick(fragment, view);
                return;
            case 1:
                CalculatorFragment.onBackButtonClick(fragment, view);
                return;
            case 2:
                CalculatorFragment.onStrokeGuidelineClick(fragment, view);
                return;
            case 3:
                CalculatorFragment.onAddCustomGuideClick(fragment, view);
                return;
            case 4:
                CalculatorFragment.onNavigateBackClick(fragment, view);
                return;
            // Mode 5 and any value outside 0 to 4 reach onHistoryClearClick.
            default:
                CalculatorFragment.onHistoryClearClick(fragment, view);
                return;
        }
    }

    public CalculatorClickListener(CalculatorFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
}

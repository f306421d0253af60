/*
 * Dialog click listener that forwards a click to one of two static CalculatorFragment handlers,
 * passing the fragment, a stored int argument, the dialog and the index of the clicked button.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.myapplication.CalculatorFragment;

public final class CalculatorDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final CalculatorFragment fragment;
    public final int argument;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        CalculatorFragment calculatorFragment = this.fragment;
        // Kind 0 selects onDialogClick0, and every other value falls through to onDialogClick1.
        switch (this.kind) {
            case 0:
                CalculatorFragment.onDialogClick0(calculatorFragment, this.argument, dialogInterface, i);
                break;
            default:
                CalculatorFragment.onDialogClick1(calculatorFragment, this.argument, dialogInterface, i);
                break;
        }
    }

    /**
     * The argument comes before the kind here: i becomes argument and i2 becomes kind.
     */
    public CalculatorDialogListener(CalculatorFragment calculatorFragment, int i, int i2) {
        this.kind = i2;
        this.fragment = calculatorFragment;
        this.argument = i;
    }
}

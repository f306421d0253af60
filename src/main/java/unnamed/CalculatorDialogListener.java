/*
 * Dialog click listener that forwards a click to one of two static CalculatorFragment handlers,
 * passing the fragment, a stored guide index, the dialog and the index of the clicked button.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.myapplication.CalculatorFragment;

public final class CalculatorDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final CalculatorFragment fragment;
    public final int index;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 selects onDeleteGuideConfirm, and every other value falls through to onEditGuideClick.
        switch (this.kind) {
            case 0:
                CalculatorFragment.onDeleteGuideConfirm(this.fragment, this.index, dialog, which);
                break;
            default:
                CalculatorFragment.onEditGuideClick(this.fragment, this.index, dialog, which);
                break;
        }
    }

    /**
     * The index comes before the kind here.
     */
    public CalculatorDialogListener(CalculatorFragment fragment, int index, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.index = index;
    }
}

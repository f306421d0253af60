/*
 * "发送到透传" of a result dialog (mode 0) or a history detail dialog (mode 1): sends the entry.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.myapplication.CalculatorFragment;

/**
 * Binds a calculator history entry to a dialog button. The pressed index goes on to the fragment's
 * handler together with the dialog.
 */
public final class SendToTransferListener implements DialogInterface.OnClickListener {
    public final CalculatorFragment fragment;
    public final HistoryEntry entry;
    public final int mode;

    public SendToTransferListener(CalculatorFragment fragment, HistoryEntry entry, int mode) {
        this.fragment = fragment;
        this.entry = entry;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 0 goes to the result-dialog handler, and any other value goes to the history-detail
        // handler.
        if (mode == 0) {
            CalculatorFragment.onResultDetailOption(fragment, entry, dialog, which);
        } else {
            CalculatorFragment.onHistoryDetailOption(fragment, entry, dialog, which);
        }
    }
}

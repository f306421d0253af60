/*
 * Runnable posted after layout. Mode 8 (the only one used) focuses the medical-record input and
 * raises the soft keyboard over it.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.example.myapplication.MedicalRecordFragment;

public final class DelayedActionRunnable implements Runnable {
    public final int mode;
    public final MedicalRecordFragment fragment;

    public DelayedActionRunnable(int mode, MedicalRecordFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Context ctx = fragment.getContext();
        if (ctx == null) return;
        fragment.rawInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(fragment.rawInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}

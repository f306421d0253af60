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
    public final Object target;

    public DelayedActionRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        MedicalRecordFragment f = (MedicalRecordFragment) target;
        Context ctx = f.getContext();
        if (ctx == null) return;
        f.rawInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(f.rawInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}

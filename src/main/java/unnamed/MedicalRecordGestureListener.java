/*
 * Turns taps on the medical-record screen into organize or show actions on the fragment. The work
 * is not repeated when the trimmed input equals lastInput and a result exists. A double
 * tap sets uploadWhenDone, either straight away while a run is already busy or just
 * before starting a new run. A single tap while busy only shows a toast.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.example.myapplication.MedicalRecordFragment;

public final class MedicalRecordGestureListener
extends GestureDetector.SimpleOnGestureListener {
    public final MedicalRecordFragment fragment;

    public MedicalRecordGestureListener(MedicalRecordFragment medicalRecordFragment) {
        this.fragment = medicalRecordFragment;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        // While a run is in progress a double tap only records the request; no second
        // organize call is made.
        if (fragment.busy) {
            fragment.uploadWhenDone = true;
            return true;
        }
        EditText editText = fragment.rawInput;
        String input = "";
        // A null input field counts as empty text, which matches lastInput only after it
        // has been reset to the empty string.
        if (editText != null) {
            input = Utils.getTrimmedText(editText);
        }
        // Both conditions are needed: unchanged text with resultReady false falls through and
        // organizes again.
        if (input.equals(fragment.lastInput) && fragment.resultReady) {
            fragment.upload();
            return true;
        }
        fragment.uploadWhenDone = true;
        fragment.organize();
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        if (fragment.busy) {
            Toast.makeText(fragment.getContext(), "AI \u6b63\u5728\u6574\u7406\uff0c\u8bf7\u7a0d\u5019\u2026", Toast.LENGTH_SHORT).show();
            return true;
        }
        EditText editText = fragment.rawInput;
        String input = "";
        if (editText != null) {
            input = Utils.getTrimmedText(editText);
        }
        // Changed text always starts a new run, even when an older result exists.
        if (!input.equals(fragment.lastInput)) {
            fragment.organize();
            return true;
        }
        if (fragment.resultReady) {
            fragment.upload();
            return true;
        }
        fragment.organize();
        return true;
    }
}

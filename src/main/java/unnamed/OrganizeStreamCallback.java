/*
 * Streams a full-record reply into the medical-record page: pieces are shown as they arrive, the
 * whole text replaces them at the end, and a pending double-tap request then uploads the result.
 * Only mode 0 is used.
 */
package unnamed;

import android.view.View;

import com.example.myapplication.MedicalRecordFragment;

public final class OrganizeStreamCallback implements ChatCallback {
    public final int mode;
    public final MedicalRecordFragment fragment;

    public OrganizeStreamCallback(int mode, MedicalRecordFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onMessage(String chunk) {
        MedicalRecordFragment f = fragment;
        f.streamBuf.append(chunk);
        f.recordView.setText(f.streamBuf);
        f.recordScrollArea.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public final void onComplete(String fullText) {
        MedicalRecordFragment f = fragment;
        f.busy = false;
        f.resultReady = true;
        f.recordView.setText(fullText.trim());
        f.showStatus("✅ 病历整理完成", false);
        // A double tap asked for organize-then-upload
        if (f.uploadWhenDone) {
            f.uploadWhenDone = false;
            f.upload();
        }
    }

    @Override
    public final void onError(String message) {
        MedicalRecordFragment f = fragment;
        f.busy = false;
        f.uploadWhenDone = false;
        f.showStatus("❌ " + message, true);
    }
}

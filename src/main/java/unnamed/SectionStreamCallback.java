/*
 * Streams a single-section reply (主诉, 现病史, 既往史, 鉴别诊断 or 处理意见) into the medical-record
 * page and puts the section heading in front of the finished text; a pending double-tap request
 * then uploads it.
 */
package unnamed;

import android.view.View;

import com.example.myapplication.MedicalRecordFragment;

public final class SectionStreamCallback implements ChatCallback {
    public final MedicalRecordFragment fragment;
    public final String label;

    public SectionStreamCallback(MedicalRecordFragment fragment, String label) {
        this.fragment = fragment;
        this.label = label;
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
        String text = fullText.trim();
        // The prompts ask for the body only; 鉴别诊断 already brings its own 【…】 blocks
        if (!text.startsWith("【")) {
            text = "【" + label + "】" + text;
        }
        f.recordView.setText(text);
        f.showStatus("✅ " + label + "已生成", false);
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
        f.showStatus("❌ 生成" + label + "失败：" + message, true);
    }
}

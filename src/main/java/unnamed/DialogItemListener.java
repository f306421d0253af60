/*
 * Item listener of the medical-record history dialog (mode 2, the only one used): the picked
 * archive entry is loaded back into the page.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.myapplication.MedicalRecordFragment;
import com.example.myapplication.RecordItem;

import java.util.Date;
import java.util.List;

public final class DialogItemListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MedicalRecordFragment fragment;
    public final List<RecordItem> list;

    public DialogItemListener(int mode, MedicalRecordFragment fragment, List<RecordItem> list) {
        this.mode = mode;
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RecordItem item = list.get(which);
        fragment.rawInput.setText(item.raw);
        fragment.recordView.setText(item.record.isEmpty() ? item.raw : item.record);
        fragment.lastInput = item.raw;
        fragment.resultReady = !item.record.isEmpty();
        fragment.showStatus("已载入 " + MedicalRecordFragment.dateFormat.format(new Date(item.time)) + " 的病历", false);
    }
}

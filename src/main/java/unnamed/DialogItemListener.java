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
    public final Object fragment;
    public final Object list;

    public DialogItemListener(int mode, Object fragment, Object list) {
        this.mode = mode;
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MedicalRecordFragment f = (MedicalRecordFragment) fragment;
        RecordItem item = (RecordItem) ((List<?>) list).get(which);
        f.rawInput.setText(item.raw);
        f.recordView.setText(item.record.isEmpty() ? item.raw : item.record);
        f.lastInput = item.raw;
        f.resultReady = !item.record.isEmpty();
        f.showStatus("已载入 " + MedicalRecordFragment.dateFormat.format(new Date(item.time)) + " 的病历", false);
    }
}

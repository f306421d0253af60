/*
 * Dialog click handler for one template in a TemplateGroup. Depending on mode, it passes the
 * activity, group, template index, dialog and pressed button to either the group-operations
 * handler or the delete handler.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.myapplication.MainActivity;
import com.example.myapplication.TemplateGroup;

public final class TemplateDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 picks onGroupOpsChoice; any other value picks onTemplateDelete.
     */
    public final int mode;
    public final MainActivity activity;
    public final TemplateGroup group;
    public final int index;

    public TemplateDialogClickListener(MainActivity activity, TemplateGroup group, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.group = group;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:MainActivity.onGroupOpsChoice(activity, group, index, dialog, which);
        break;
            default:MainActivity.onTemplateDelete(activity, group, index, dialog, which);
        }
    }
}

package unnamed;

import android.view.View;
import android.widget.TextView;

import com.example.myapplication.TodoFragment;

public final class TodoClickListener implements View.OnClickListener {
    public final int mode;
    public final TodoFragment fragment;
    public final TextView view;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Zero is the value written for a cleared reminder; updateRemindText runs
                // afterwards so the label shows it.
                fragment.remindTime = 0L;
                fragment.updateRemindText(this.view);
                return;
            case 1:
                fragment.dueTime = 0L;
                fragment.updateDueText(this.view);
                return;
            default:
                fragment.showDatePicker(false, this.view, this.view);
        }
    }

    public TodoClickListener(TodoFragment fragment, TextView view, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.view = view;
    }
}

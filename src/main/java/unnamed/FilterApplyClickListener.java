package unnamed;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.example.myapplication.TodoFragment;

/**
 * "应用" of the filter dialog. Category position 0 is "全部"; priority positions 1-3 are
 * 高/中/低 (priority 2/1/0), position 0 is no filter.
 */
public final class FilterApplyClickListener implements DialogInterface.OnClickListener {
    public final TodoFragment fragment;
    public final Spinner categorySpinner;
    public final String[] categoryOptions;
    public final Spinner prioritySpinner;

    public FilterApplyClickListener(TodoFragment fragment, Spinner categorySpinner, String[] categoryOptions, Spinner prioritySpinner) {
        this.fragment = fragment;
        this.categorySpinner = categorySpinner;
        this.categoryOptions = categoryOptions;
        this.prioritySpinner = prioritySpinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int c = categorySpinner.getSelectedItemPosition();
        // categoryOptions must line up with the spinner positions. Position 0 is stored as the
        // word "all" instead of its label.
        fragment.categoryFilter = c == 0 ? "all" : categoryOptions[c];
        int p = prioritySpinner.getSelectedItemPosition();
        // 3 - p maps positions 1, 2, 3 to priorities 2, 1, 0, so position 2 (中) gives 1; -1 marks
        // no priority filter.
        fragment.priorityFilter = p == 0 ? -1 : 3 - p;
        // Called after both fields are set, so the refresh sees the two new filters together.
        fragment.refreshList();
    }
}

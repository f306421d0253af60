package unnamed;

import android.view.View;

import com.example.myapplication.R;
import com.example.myapplication.TodoFragment;

public final class FilterDialogClickListener implements View.OnClickListener {

    /**
     * 0 to 4 map to "all", "today", "upcoming", "completed" and "high"; 5 calls showTodoDialog;
     * anything else opens the filter dialog.
     */
    public final int index;
    public final TodoFragment fragment;

    public FilterDialogClickListener(TodoFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                fragment.currentFilter = "all";
                // The filter is set first so that both the button update and the list refresh use
                // the new value.
                fragment.updateFilterButtons();
                fragment.refreshList();
                break;
            case 1:
                fragment.currentFilter = "today";
                fragment.updateFilterButtons();
                fragment.refreshList();
                break;
            case 2:
                fragment.currentFilter = "upcoming";
                fragment.updateFilterButtons();
                fragment.refreshList();
                break;
            case 3:
                fragment.currentFilter = "completed";
                fragment.updateFilterButtons();
                fragment.refreshList();
                break;
            case 4:
                fragment.currentFilter = "high";
                fragment.updateFilterButtons();
                fragment.refreshList();
                break;
            case 5:
                fragment.showTodoDialog(null);
                break;
            default:
                // The first entry in each array is the no-filter option. Both arrays line up with
                // the spinner positions used below.
                String[] categoryOptions = {"全部", "工作", "生活", "学习", "医学", "其他"};
                String[] priorityOptions = {"全部优先级", "高优先级", "中优先级", "低优先级"};

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragment.getContext());
                builder.setTitle("🔍 筛选");

                View dialogView = android.view.LayoutInflater.from(fragment.getContext()).inflate(R.layout.dialog_todo_filter, null);
                builder.setView(dialogView);

                android.widget.Spinner categorySpinner = dialogView.findViewById(R.id.spinner_filter_category);
                android.widget.Spinner prioritySpinner = dialogView.findViewById(R.id.spinner_filter_priority);

                android.widget.ArrayAdapter<String> categoryAdapter = new android.widget.ArrayAdapter<>(fragment.getContext(), android.R.layout.simple_spinner_item, categoryOptions);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                categorySpinner.setAdapter(categoryAdapter);
                android.widget.ArrayAdapter<String> priorityAdapter = new android.widget.ArrayAdapter<>(fragment.getContext(), android.R.layout.simple_spinner_item, priorityOptions);
                priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                prioritySpinner.setAdapter(priorityAdapter);

                // Stays 0 when categoryFilter matches no label. For example, the reset value "all"
                // is not in the array, so the spinner shows the first option.
                int categoryIndex = 0;
                for (int i = 0; i < categoryOptions.length; i++) {
                    if (categoryOptions[i].equals(fragment.categoryFilter)) categoryIndex = i;
                }
                categorySpinner.setSelection(categoryIndex);
                // -1 shows position 0; priorities 2, 1 and 0 (high, medium, low) show positions 1
                // to 3, matching the labels.
                prioritySpinner.setSelection(fragment.priorityFilter < 0 ? 0 : 3 - fragment.priorityFilter);

                // The listener gets the spinners themselves, not their current selections, so it
                // reads whatever is selected when Apply is pressed.
                builder.setPositiveButton("应用", new FilterApplyClickListener(fragment, categorySpinner, categoryOptions, prioritySpinner));

                // Reset goes through FragmentDialogClickListener index 2, which sets
                // categoryFilter to "all" and priorityFilter to -1 and then refreshes the list.
                builder.setNegativeButton("重置", new FragmentDialogClickListener(fragment, 2));

                builder.show();
                break;
        }
    }
}

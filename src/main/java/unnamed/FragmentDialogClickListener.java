package unnamed;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.example.myapplication.CalculatorFragment;
import com.example.myapplication.TodoFragment;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {

    public final int index;
    public final Fragment fragment;

    public FragmentDialogClickListener(Fragment fragment, int i) {
        this.index = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
                switch (index) {
                    case 0:
                        CalculatorFragment.onHistoryClearConfirm((CalculatorFragment) fragment, dialog, which);
                        return;
                    case 1:
                        CalculatorFragment.onResultDialogClick((CalculatorFragment) fragment, dialog, which);
                        return;
                    default:
                        TodoFragment todoFragment = (TodoFragment) fragment;
                        // "all" and -1 are the no-filter values. FilterDialogClickListener shows
                        // -1 as spinner position 0, the first priority option.
                        todoFragment.categoryFilter = "all";
                        todoFragment.priorityFilter = -1;
                        todoFragment.refreshList();
                }
    }
}

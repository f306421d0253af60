/*
 * Long-click listener that a list row holds together with its fragment and position. Type 0
 * delegates to the calculator fragment's handler. Any other type treats the fragment as a
 * HotkeyFragment and asks before deleting that entry.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.example.myapplication.CalculatorFragment;
import com.example.myapplication.HotkeyFragment;

public final class FragmentLongClickListener implements View.OnLongClickListener {
    public final int type;
    public final Fragment fragment;
    public final int position;

    public FragmentLongClickListener(Fragment fragment, int position, int type) {
        this.type = type;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.type) {
            case 0:
                return CalculatorFragment.onCalculatorListOptionLongClick((CalculatorFragment) this.fragment, this.position, v);
            default:
                // The dialog shows the first column of the hotkey row at this position and wires
                // its confirm button to a ClickHandler with the same position. Returning true
                // consumes the long click.
                HotkeyFragment hotkeyFragment = (HotkeyFragment) this.fragment;
                new AlertDialog.Builder(hotkeyFragment.requireContext()).setTitle("删除快捷键").setMessage("删除「" + ((String[]) hotkeyFragment.hotkeys.get(position))[0] + "」？").setPositiveButton("删除", new ClickHandler(hotkeyFragment, position, 0)).setNegativeButton("取消", null).show();
                return true;
        }
    }
}

package unnamed;

import android.content.DialogInterface;

import com.example.myapplication.HotkeyFragment;
import com.example.myapplication.MainActivity;
import com.example.myapplication.TodoFragment;

public final class ClickHandler implements DialogInterface.OnClickListener {
    public final int kind; public final Object target; public final int position;
    /**
     * Argument order differs from field order: the third argument becomes kind and the second
     * becomes position.
     */
    public ClickHandler(Object handler, int selection, int index) {
        this.kind = index; this.target = handler; this.position = selection;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                HotkeyFragment hotkeyFragment = (HotkeyFragment)target;
                // Removal comes before saving and refreshing, so both see the shortened list.
                hotkeyFragment.hotkeys.remove(position);
                hotkeyFragment.saveHotkeys();
                hotkeyFragment.refreshButtons();
                break;
            }
            case 1: {
                MainActivity.onGroupDeleteConfirm((MainActivity)target, position, dialog, which);
                break;
            }
            default: {
                TodoFragment todoFragment = (TodoFragment)target;
                todoFragment.adapter.notifyItemChanged(position);
                break;
            }
        }
    }
}

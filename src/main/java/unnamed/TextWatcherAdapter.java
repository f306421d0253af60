package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.example.myapplication.MainActivity;
import com.example.myapplication.TodoFragment;

public final class TextWatcherAdapter implements TextWatcher {
    public final int mode;
    public final Object target;

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                MainActivity activity = (MainActivity) target;
                // Auto-send is rescheduled only when it is enabled, no send is in progress and the
                // device is in the auth state.
                if (MainActivity.isAutoSendEnabled(activity) && !MainActivity.isSendingState(activity) && MainActivity.isDeviceAuthState(activity)) {
                    // Removing the pending runnable first restarts the delay on every keystroke:
                    // with an 800 ms delay, steady typing sends once, 800 ms after the last key.
                    MainActivity.getMainHandler(activity).removeCallbacks(MainActivity.getAutoSendRunnable(activity));
                    // Clearing the field cancels the pending send and schedules nothing.
                    if (editable.length() > 0) {
                        MainActivity.getMainHandler(activity).postDelayed(MainActivity.getAutoSendRunnable(activity), MainActivity.getAutoSendDelayMs(activity));
                    }
                }
                break;
            default:
                TodoFragment todoFragment = (TodoFragment) target;
                // The query is trimmed, so leading and trailing spaces do not change the results.
                todoFragment.searchQuery = editable.toString().trim();
                todoFragment.refreshList();
                break;
        }
    }

    public TextWatcherAdapter(int i, Object target) {
        this.mode = i;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}

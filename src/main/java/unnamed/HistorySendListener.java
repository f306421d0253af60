/*
 * Click listener that sends a stored entry. Mode 1 serves a hotkey button: the key string at
 * index 1 of the entry goes to the device through the host MainActivity. The todo form serves a
 * row's check box and toggles the item's completion.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.example.myapplication.HotkeyFragment;
import com.example.myapplication.MainActivity;

public final class HistorySendListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object item;

    public HistorySendListener(int mode, Object target, Object item) {
        this.mode = mode;
        this.target = target;
        this.item = item;
    }

    public HistorySendListener(TodoAdapter adapter, TodoItem item, int position) {
        this(0, adapter, item);
    }

    @Override
    public final void onClick(View view) {
        if (mode != 1) {
            ((TodoAdapter) target).listener.toggleComplete((TodoItem) item);
            return;
        }
        HotkeyFragment fragment = (HotkeyFragment) this.target;
        String[] hotkey = (String[]) this.item;
        MainActivity activity = (MainActivity) fragment.getActivity();
        if (activity == null || !activity.isRemoteReady()) {
            Toast.makeText(view.getContext(), "未连接设备：请先在主界面连接并激活 ESP32", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.sendControlCommand(hotkey[1]);
        fragment.statusView.setText("已发送：" + hotkey[0]);
    }
}

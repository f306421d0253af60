/*
 * Shows a grid of hotkey buttons built from label and key-string pairs kept in the hotkeys list
 * and stored as JSON in private shared preferences. When the view is created, the list is reloaded
 * from storage. If nothing usable was stored, the list is seeded from DEFAULT_HOTKEYS and saved,
 * and then refreshButtons builds one button per entry. Each button gives its pair to a click
 * listener and its list index to a long-click listener. Any change to hotkeys therefore needs
 * saveHotkeys and refreshButtons to keep storage, buttons and indices in step.
 */
package com.example.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FragmentLongClickListener;
import unnamed.HistorySendListener;
import unnamed.HotkeyAddClickListener;

public class HotkeyFragment extends Fragment {
    public GridLayout hotkeyGrid;
    public TextView statusView;
    public final Gson gson = new Gson();
    /**
     * Each entry is a two-element array, with the button label at index 0 and the key string at
     * index 1. This list outlives the view, which is why onViewCreated clears it before loading,
     * so a recreated view does not get duplicate entries.
     */
    public final ArrayList<String[]> hotkeys = new ArrayList<>();
    public static final String[][] DEFAULT_HOTKEYS = {
            {"复制", "^CTRL+C"},
            {"粘贴", "^CTRL+V"},
            {"剪切", "^CTRL+X"},
            {"全选", "^CTRL+A"},
            {"撤销", "^CTRL+Z"},
            {"保存", "^CTRL+S"},
            {"查找", "^CTRL+F"},
            {"打印", "^CTRL+P"},
            {"打开", "^CTRL+O"},
            {"切换窗口", "^ALT+TAB"},
            {"关闭窗口", "^ALT+F4"},
            {"任务管理器", "^CTRL+SHIFT+ESC"},
            {"回到桌面", "^WIN+D"},
            {"刷新", "^F5"}
    };
    public static final List<String> SPECIAL_KEYS = Arrays.asList("ENTER", "TAB", "ESC", "SPACE", "BACKSPACE", "DELETE", "HOME", "END", "PGUP", "PGDN", "UP", "DOWN", "LEFT", "RIGHT", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12");

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hotkey, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hotkeyGrid = view.findViewById(R.id.hotkey_grid);
        statusView = view.findViewById(R.id.tv_hotkey_status);
        view.findViewById(R.id.btn_hotkey_add).setOnClickListener(new HotkeyAddClickListener(0, this));
        // 加载热键列表
        hotkeys.clear();
        String json = requireContext().getSharedPreferences("hotkey_prefs", Context.MODE_PRIVATE).getString("hotkey_list", null);
        if (json != null) {
            // Reads the same shape saveHotkeys writes from the ArrayList, an array of string
            // arrays. A stored JSON null gives null here, which the next check skips.
            String[][] arr = gson.fromJson(json, String[][].class);
            if (arr != null) {
                for (String[] item : arr) hotkeys.add(item);
            }
        }
        // 列表为空时加载默认热键
        if (hotkeys.isEmpty()) {
            for (String[] pair : DEFAULT_HOTKEYS) {
                // Each default is copied into a fresh array, so editing a list entry never changes
                // the shared static table.
                hotkeys.add(new String[]{pair[0], pair[1]});
            }
            // The defaults are saved so the next load finds them. A stored empty array "[]" also
            // ends up here and is overwritten.
            saveHotkeys();
        }
        refreshButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // statusView is assigned only in onViewCreated, so this guard skips the update while no
        // view has been created.
        if (statusView == null) return;
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null || !activity.isRemoteReady()) {
            statusView.setText("未连接设备：请先在主界面连接并激活 ESP32");
            statusView.setTextColor(0xFFC0392B);
            return;
        }
        statusView.setText("设备已连接，点击按钮即可发送组合键");
        statusView.setTextColor(0xFF2F7D1A);
    }

    public final void refreshButtons() {
        // Views are removed first, so repeated calls rebuild the grid instead of appending
        // duplicates. The index i given to the long-click listener matches the entry's list
        // position only until the list changes again.
        hotkeyGrid.removeAllViews();
        for (int i = 0; i < hotkeys.size(); i++) {
            final String[] item = hotkeys.get(i);
            Button btn = new Button(requireContext());
            btn.setText(item[0]);
            btn.setTextSize(12);
            btn.setAllCaps(false);
            btn.setPadding(dp(6), dp(4), dp(6), dp(4));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = GridLayout.LayoutParams.WRAP_CONTENT;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.setMargins(dp(3), dp(3), dp(3), dp(3));
            btn.setLayoutParams(params);
            btn.setOnClickListener(new HistorySendListener(1, this, item));
            btn.setOnLongClickListener(new FragmentLongClickListener(this, i, 1));
            hotkeyGrid.addView(btn);
        }
    }

    public final void saveHotkeys() {
        requireContext().getSharedPreferences("hotkey_prefs", Context.MODE_PRIVATE)
                .edit().putString("hotkey_list", gson.toJson(hotkeys)).apply();
    }

    public final int dp(int v) {
        // Converts dp to pixels and rounds. At density 2.75, dp(6) is 16.5 and rounds to 17, and
        // dp(3) is 8.25 and rounds to 8.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}

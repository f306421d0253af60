/*
 * Add button of the hotkey page (mode 0): a dialog composes a label and a key combination such as
 * CTRL+C, ALT+TAB or F5. The last key is a letter or digit or one of HotkeyFragment.SPECIAL_KEYS,
 * the others CTRL, ALT, SHIFT or WIN. The entry is stored as "^" + combination, the form of
 * DEFAULT_HOTKEYS, then saved and the grid rebuilt.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.myapplication.HotkeyFragment;

import java.util.Arrays;
import java.util.List;

public final class HotkeyAddClickListener implements View.OnClickListener {
    public static final List<String> MODIFIERS = Arrays.asList("CTRL", "ALT", "SHIFT", "WIN");
    public final int mode;
    public final HotkeyFragment fragment;

    public HotkeyAddClickListener(int mode, HotkeyFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Context context = fragment.requireContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText labelInput = new EditText(context);
        labelInput.setHint("名称，例如：复制");
        EditText comboInput = new EditText(context);
        comboInput.setHint("组合键，例如：CTRL+C、ALT+TAB、F5");
        layout.addView(labelInput);
        layout.addView(comboInput);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("添加快捷键").setView(layout)
                .setPositiveButton("保存", null).setNegativeButton("取消", null).show();
        // Set after show, so a rejected entry keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String label = labelInput.getText().toString().trim();
            String key = composeKey(comboInput.getText().toString());
            if (label.isEmpty() || key == null) {
                Toast.makeText(context, "请填写名称和有效的组合键（修饰键 CTRL/ALT/SHIFT/WIN + 字母或 " + HotkeyFragment.SPECIAL_KEYS.get(0) + " 等按键）", Toast.LENGTH_LONG).show();
                return;
            }
            fragment.hotkeys.add(new String[]{label, key});
            fragment.saveHotkeys();
            fragment.refreshButtons();
            dialog.dismiss();
        });
    }

    /** "ctrl + c" → "^CTRL+C"; null when the combination is not valid. */
    public static String composeKey(String combo) {
        String keys = combo.replace(" ", "").toUpperCase();
        if (keys.isEmpty()) return null;
        String[] parts = keys.split("\\+", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!MODIFIERS.contains(parts[i])) return null;
        }
        String last = parts[parts.length - 1];
        boolean plainKey = last.length() == 1 && Character.isLetterOrDigit(last.charAt(0));
        if (!plainKey && !HotkeyFragment.SPECIAL_KEYS.contains(last)) return null;
        return "^" + keys;
    }
}

/*
 * One click listener class serves many buttons of the medical-record screen, and the action code
 * fixed at construction decides what a click does on the shared fragment. Codes 1, 6, 7, 8 and any
 * other value pass the current input text to generateSection, each with its own quick-action
 * number. Code 2 starts organize, 5 uploads the result, and 4 lists stored records in
 * a dialog. Codes 0 and 3 raise the soft keyboard over the input field, with 3 first resetting the
 * fragment's input and result state. The listener keeps no state of its own; everything it reads
 * or changes lives on the fragment.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.myapplication.MedicalRecordFragment;
import com.example.myapplication.RecordItem;
import com.example.myapplication.RecordStore;

import java.util.Date;
import java.util.List;

public final class MedicalRecordClickListener
implements View.OnClickListener {
    /**
     * Chosen by whoever registers the listener; any value outside 0 to 8 falls into the default
     * branch of onClick.
     */
    public final int action;
    public final MedicalRecordFragment fragment;

    public MedicalRecordClickListener(MedicalRecordFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                EditText input = fragment.rawInput;
                // getContext returns null when the fragment is not attached, so the keyboard
                // request is skipped instead of throwing.
                if (fragment.getContext() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) fragment.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                return;
            }
            case 1:
                // Click codes and quick-action numbers do not line up: code 1 sends 5, 6 sends 1,
                // 7 sends 2, 8 sends 3, and every other code sends 4.
                fragment.generateSection(5, fragment.rawInput.getText().toString());
                return;
            case 2: {
                fragment.organize();
                return;
            }
            case 3: {
                // Clear the input and all state so a new patient can be entered
                fragment.rawInput.setText("");
                fragment.recordView.setText("\uff08\u8bf4\u5b8c\u540e\u70b9\u300c\ud83e\udd16 \u6574\u7406\u75c5\u5386\u300d\uff0cAI \u624d\u5f00\u59cb\u6574\u7406\uff09");
                // With lastInput reset to the empty string and resultReady false, the
                // gesture listener's next tap on non-empty input always starts a fresh organize
                // run instead of reshowing an old result.
                fragment.resultReady = false;
                fragment.uploadWhenDone = false;
                fragment.lastInput = "";
                fragment.showStatus("\u5df2\u6e05\u7a7a\uff0c\u53ef\u5f00\u59cb\u65b0\u4e00\u4f4d\u60a3\u8005", false);
                // Focus is requested before showSoftInput because the keyboard attaches to the
                // focused view.
                fragment.rawInput.requestFocus();
                EditText input = fragment.rawInput;
                if (fragment.getContext() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) fragment.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                return;
            }
            case 4: {
                // requireContext throws when the fragment is detached, unlike the null-checked
                // getContext calls in the other branches.
                List<RecordItem> all = RecordStore.getAll(fragment.requireContext());
                // An empty store only shows a short toast, so no empty dialog is ever built.
                if (all.isEmpty()) {
                    Toast.makeText(fragment.getContext(), "\u6682\u65e0\u5386\u53f2\u8bb0\u5f55", Toast.LENGTH_SHORT).show();
                } else {
                    // One line per record: date followed by a shortened preview
                    String[] items = new String[all.size()];
                    for (int i = 0; i < all.size(); i++) {
                        RecordItem item = all.get(i);
                        String date = MedicalRecordFragment.dateFormat.format(new Date(item.time));
                        // The preview uses the organized record and falls back to the raw input
                        // when record is empty. Runs of whitespace, including newlines, collapse
                        // to single spaces so each entry fits one list row.
                        String preview = (item.record.isEmpty() ? item.raw : item.record).replaceAll("\\s+", " ");
                        // Longer previews keep their first 30 characters plus one appended marker
                        // character, so a 45-character preview becomes 31 characters.
                        if (preview.length() > 30) {
                            preview = preview.substring(0, 30).concat("\u2026");
                        }
                        items[i] = date + "  " + preview;
                    }
                    new AlertDialog.Builder(fragment.requireContext())
                            .setTitle("\u75c5\u5386\u5386\u53f2\uff08" + all.size() + "\u6761\uff09")
                            .setItems(items, new DialogItemListener(2, fragment, all)).setNegativeButton("\u5173\u95ed", null).show();
                }
                return;
            }
            case 5: {
                fragment.upload();
                return;
            }
            case 6:
                fragment.generateSection(1, fragment.rawInput.getText().toString());
                return;
            case 7:
                fragment.generateSection(2, fragment.rawInput.getText().toString());
                return;
            case 8:
                fragment.generateSection(3, fragment.rawInput.getText().toString());
                return;
            default:
                fragment.generateSection(4, fragment.rawInput.getText().toString());
                return;
        }
    }
}

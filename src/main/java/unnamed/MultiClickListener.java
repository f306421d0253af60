package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.myapplication.TodoFragment;

/**
 * Mode 5: the todo dialog's voice button. It focuses the title with the keyboard up, so the
 * keyboard's microphone dictates into it; ChineseDateTimeTextWatcher then reads any date.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object argument;

    public MultiClickListener(int mode, Object target, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        EditText title = (EditText) argument;
        new MultiTaskRunnable(11, target, title).run();
        title.setSelection(title.getText().length());
        Toast.makeText(view.getContext(), "请使用键盘上的麦克风语音输入", Toast.LENGTH_SHORT).show();
    }
}

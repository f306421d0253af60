package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.myapplication.CalculatorFragment;
import com.example.myapplication.TodoFragment;

public final class ButtonClickListener
implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final TextView firstView;
    public final TextView secondView;

    public ButtonClickListener(Object object, TextView view, TextView view2, int n) {
        this.kind = n;
        this.target = object;
        this.firstView = view;
        this.secondView = view2;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // Both views must be Button instances for kinds 0 and 1.
                CalculatorFragment.onMocaNoEduBonusClick((int[])target, (Button)firstView, (Button)secondView, view);
                return;
            }
            case 1: {
                CalculatorFragment.onMocaEduBonusClick((int[])target, (Button)firstView, (Button)secondView, view);
                return;
            }
            default: {
                ((TodoFragment)target).showTimePicker(true, firstView, secondView);
                return;
            }
        }
    }
}

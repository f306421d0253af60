/*
 * Click listener for a group header of the calculator list: folds or unfolds that group's rows.
 * Modes 0 score, 1 psychiatric, 2 calculations, 3 guidelines, 4 my notes, 5 favourites.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.myapplication.CalculatorFragment;

import java.util.List;

public final class GroupToggleListener implements View.OnClickListener {
    public final CalculatorFragment fragment;
    public final TextView header;
    public final List<Button> rows;
    public final int mode;

    public GroupToggleListener(CalculatorFragment fragment, TextView header, List<Button> rows, int mode) {
        this.fragment = fragment;
        this.header = header;
        this.rows = rows;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        CalculatorFragment.onGroupToggle(fragment, mode, header, rows, v);
    }
}

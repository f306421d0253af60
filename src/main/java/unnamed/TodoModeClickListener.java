/*
 * One listener class serves three mode buttons. The action fixed at construction decides which
 * bossMode value the fragment receives on a click. After that, the fragment's refreshModeButtons
 * is called with the same three buttons, in the order they were given.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import com.example.myapplication.TodoFragment;

public final class TodoModeClickListener implements View.OnClickListener {

    public final int action;

    public final TodoFragment fragment;

    /**
     * The three buttons are only passed on to refreshModeButtons and are never touched directly
     * here.
     */
    public final Button firstButton;

    public final Button secondButton;

    public final Button thirdButton;

    public TodoModeClickListener(TodoFragment fragment, Button firstButton, Button secondButton, Button thirdButton, int action) {
        this.action = action;
        this.fragment = fragment;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Action 0 sets bossMode 1, and action 1 sets 2. Any other action sets 0, so for example
        // action 2 or 7 both reset it to 0.
        switch (this.action) {
            case 0:
                this.fragment.bossMode = 1;
                this.fragment.refreshModeButtons(this.firstButton, this.secondButton, this.thirdButton);
                break;
            case 1:
                this.fragment.bossMode = 2;
                this.fragment.refreshModeButtons(this.firstButton, this.secondButton, this.thirdButton);
                break;
            default:
                this.fragment.bossMode = 0;
                this.fragment.refreshModeButtons(this.firstButton, this.secondButton, this.thirdButton);
                break;
        }
    }
}

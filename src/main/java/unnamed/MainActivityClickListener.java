/*
 * View click listener that routes each click to one of seventeen static MainActivity handlers,
 * chosen by the kind given at construction, and passes the activity and the clicked view. One
 * class can serve many views, with each instance fixed to a single handler.
 */
package unnamed;

import android.view.View;

import com.example.myapplication.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 through 15 map to the handler with the same number. Any other value, including
        // 16 and negatives, goes to onViewClick16; for example, kind 3 calls onViewClick3 and kind
        // 42 calls onViewClick16.
        switch (this.kind) {
            case 0:
                MainActivity.onViewClick0(this.activity, view);
                break;
            case 1:
                MainActivity.onViewClick1(this.activity, view);
                break;
            case 2:
                MainActivity.onViewClick2(this.activity, view);
                break;
            case 3:
                MainActivity.onViewClick3(this.activity, view);
                break;
            case 4:
                MainActivity.onViewClick4(this.activity, view);
                break;
            case 5:
                MainActivity.onViewClick5(this.activity, view);
                break;
            case 6:
                MainActivity.onViewClick6(this.activity, view);
                break;
            case 7:
                MainActivity.onViewClick7(this.activity, view);
                break;
            case 8:
                MainActivity.onViewClick8(this.activity, view);
                break;
            case 9:
                MainActivity.onViewClick9(this.activity, view);
                break;
            case 10:
                MainActivity.onViewClick10(this.activity, view);
                break;
            case 11:
                MainActivity.onViewClick11(this.activity, view);
                break;
            case 12:
                MainActivity.onViewClick12(this.activity, view);
                break;
            case 13:
                MainActivity.onViewClick13(this.activity, view);
                break;
            case 14:
                MainActivity.onViewClick14(this.activity, view);
                break;
            case 15:
                MainActivity.onViewClick15(this.activity, view);
                break;
            default:
                MainActivity.onViewClick16(this.activity, view);
                break;
        }
    }

    /**
     * The activity comes first and the int second. kind never changes after construction, so an
     * instance always calls the same handler for every view it is attached to.
     */
    public MainActivityClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }
}

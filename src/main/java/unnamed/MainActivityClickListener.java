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
        // Kinds 0 through 15 each map to one handler. Any other value, including 16 and negatives,
        // goes to onAddTemplateClick; for example, kind 3 calls onPauseResumeClick and kind 42
        // calls onAddTemplateClick.
        switch (this.kind) {
            case 0:
                MainActivity.onConnectClick(this.activity, view);
                break;
            case 1:
                MainActivity.onSendClick(this.activity, view);
                break;
            case 2:
                MainActivity.onStopSendClick(this.activity, view);
                break;
            case 3:
                MainActivity.onPauseResumeClick(this.activity, view);
                break;
            case 4:
                MainActivity.onClearInputClick(this.activity, view);
                break;
            case 5:
                MainActivity.onSettingsClick(this.activity, view);
                break;
            case 6:
                MainActivity.onTemplateManagerClick(this.activity, view);
                break;
            case 7:
                MainActivity.onOtaClick(this.activity, view);
                break;
            case 8:
                MainActivity.onRenameDeviceClick(this.activity, view);
                break;
            case 9:
                MainActivity.onUnbindDeviceClick(this.activity, view);
                break;
            case 10:
                MainActivity.onCalculatorClick(this.activity, view);
                break;
            case 11:
                MainActivity.onHotkeyClick(this.activity, view);
                break;
            case 12:
                MainActivity.onMouseClick(this.activity, view);
                break;
            case 13:
                MainActivity.onMedicalRecordClick(this.activity, view);
                break;
            case 14:
                MainActivity.onTodoClick(this.activity, view);
                break;
            case 15:
                MainActivity.onAddGroupClick(this.activity, view);
                break;
            default:
                MainActivity.onAddTemplateClick(this.activity, view);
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

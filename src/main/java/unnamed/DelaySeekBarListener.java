/*
 * Handles a seek bar that chooses a device delay in milliseconds. While the user drags, the label
 * shows the delay that MainActivity.devDelayFromProgress computes from the progress. On release,
 * the delay is stored in the activity and saved under "device_delay_ms" in "app_settings". It is
 * sent to the device as a "?DELAY=" command only when the activity reports both connection and
 * authentication; otherwise only a warning is logged.
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

import com.example.myapplication.MainActivity;

public final class DelaySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;

    public final TextView delayLabel;

    public DelaySeekBarListener(MainActivity mainActivity, TextView textView) {
        this.activity = mainActivity;
        this.delayLabel = textView;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code rather than by the user leave the label as it is.
        if (!fromUser) {
            return;
        }
        this.delayLabel.setText(MainActivity.devDelayFromProgress(this.activity, progress) + "ms");
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The value is recomputed from the bar's final progress, so it matches the last label text
        // set by a user drag.
        int delayMs = MainActivity.devDelayFromProgress(this.activity, seekBar.getProgress());
        MainActivity mainActivity = this.activity;
        MainActivity.setDeviceDelayMs(mainActivity, delayMs);
        // The value is saved before the connection check, so it is kept even when nothing is sent.
        // Mode 0 is private, and apply() writes in the background.
        mainActivity.getSharedPreferences("app_settings", 0).edit().putInt("device_delay_ms", delayMs).apply();
        // The delay is sent to the device only when it is connected and authenticated
        if (!MainActivity.isConnected(mainActivity) || !MainActivity.isDeviceAuthState(mainActivity)) {
            MainActivity.logWarn(mainActivity, "\u672a\u8fde\u63a5\u8bbe\u5907\uff0c\u95f4\u9694\u5df2\u4fdd\u5b58\uff0c\u8fde\u63a5\u8ba4\u8bc1\u540e\u81ea\u52a8\u4e0b\u53d1");
        } else {
            // For example, a delay of 150 sends "?DELAY=150".
            mainActivity.sendControlCommand("?DELAY=" + delayMs);
            MainActivity.logInfo(mainActivity, "\u5df2\u4e0b\u53d1\u8bbe\u5907\u6572\u952e\u95f4\u9694\uff1a" + delayMs + "ms");
        }
    }
}

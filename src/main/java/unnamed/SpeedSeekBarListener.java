/*
 * Ties a seek bar to the activity's send delay. While the user drags, the progress is turned into
 * a delay and shown with an "ms" suffix. Releasing the thumb saves the current delay to
 * preferences.
 */
package unnamed;

import android.widget.SeekBar;

import com.example.myapplication.MainActivity;

public final class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public SpeedSeekBarListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes count. Programmatic progress updates leave the stored delay and the
        // label untouched.
        if (fromUser) {
            MainActivity.setUserSetDelayMs(this.activity, MainActivity.seekProgressToDelayValue(this.activity, progress));
            MainActivity.getSpeedDelayView(this.activity).setText(MainActivity.getUserSetDelayMs(this.activity) + "ms");
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        MainActivity mainActivity = this.activity;
        // Saved once per release of the thumb rather than on every progress step, under the
        // send_delay_ms key in its preferences file.
        mainActivity.getSharedPreferences("wubi_speed_cfg", 0).edit().putInt("send_delay_ms", MainActivity.getUserSetDelayMs(mainActivity)).apply();
    }
}

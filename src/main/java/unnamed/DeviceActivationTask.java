/*
 * Runs a deferred UI action, picked by kind. Kind 0 treats the payload as a
 * BleGattCallback and finishes a successful device activation: it logs, shows a toast, updates the
 * connection UI, queries device info, pushes the saved delay to the device and may schedule a
 * rename prompt. Every other kind does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.example.myapplication.MainActivity;

public final class DeviceActivationTask implements Runnable {

    /**
     * Selects the branch in run: 0 is activation, anything else does nothing.
     */
    public final int kind;

    public final Object payload;

    /**
     * In the activation branch this enables the rename check.
     */
    public final boolean isFirstBind;


    public DeviceActivationTask(Object payload, boolean isFirstBind, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.isFirstBind = isFirstBind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BleGattCallback gattCallback = (BleGattCallback) payload;
                MainActivity mainActivity = gattCallback.activity;
                MainActivity.logInfo(mainActivity, "✅ 设备激活认证通过，可以正常使用");
                Toast.makeText(mainActivity, "设备激活成功！", Toast.LENGTH_SHORT).show();
                MainActivity.updateConnectionUi(mainActivity, 2, MainActivity.getTargetDevice(mainActivity));

                // DeviceTask kind 17 runs 600 ms later on the main handler, after the commands
                // below have been sent.
                MainActivity.getMainHandler(mainActivity).postDelayed(new DeviceTask(gattCallback, 17), 600L);

                mainActivity.sendControlCommand("?INFO");
                // Reads the stored delay, defaulting to 50 when none is saved.
                MainActivity.setDeviceDelayMs(mainActivity, mainActivity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getInt("device_delay_ms", 50));
                // Out-of-range values fall back to 50, so a stored 1000 or 2 sends "?DELAY=50",
                // while 200 is kept and sends "?DELAY=200".
                if (MainActivity.getDeviceDelayMs(mainActivity) < 5 || MainActivity.getDeviceDelayMs(mainActivity) > 500) {
                    MainActivity.setDeviceDelayMs(mainActivity, 50);
                }
                mainActivity.sendControlCommand("?DELAY=" + MainActivity.getDeviceDelayMs(mainActivity));
                if (isFirstBind) {
                    SharedPreferences deviceConfig = mainActivity.getSharedPreferences("device_name_cfg", Context.MODE_PRIVATE);
                    // The prompt is scheduled only while renamed_flag is still false, 1200 ms
                    // later, so it follows the kind 17 task.
                    if (!deviceConfig.getBoolean("renamed_flag", false)) {
                        MainActivity.logInfo(mainActivity, "首次绑定：提示用户必须为设备改名");
                        MainActivity.getMainHandler(mainActivity).postDelayed(new DeviceTask(gattCallback, 18), 1200L);
                    }
                }
                return;
            }
        }
    }
}

/*
 * Packs a numeric task code with a target and an argument into one Runnable, so many different
 * deferred actions can be posted to a handler through a single class. run switches on the code,
 * casts target and argument to the types that branch expects and uses them; any other code does
 * nothing. Codes 6 and 7 hold BLE receive logic inline. Code 6 reassembles notification fragments
 * into newline-terminated lines and posts each line back through this class as code 7. Code 7
 * reads the line as a device reply and updates the activity's auth, reconnect, rename and OTA
 * state. All of that state lives on the activity, which is reached through the callback's activity
 * field.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.myapplication.MainActivity;
import com.example.myapplication.TodoFragment;

import java.nio.charset.StandardCharsets;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run; any code other than 5, 6, 7 and 11, including 12 or a negative
     * value, does nothing. Each code must be paired with a target and argument of the
     * types that branch casts to, or run throws ClassCastException.
     */
    public final int taskType;
    public final Object target;
    public final Object argument;

    public MultiTaskRunnable(int taskType, Object target, Object argument) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 5:
                MainActivity.appendLogOnUi((MainActivity) target, (String) argument);
                return;
            case 6:
                // Runs once for each notification received on a characteristic; a null value
                // returns before the shared receive buffer is touched.
                BleGattCallback gattCallback = (BleGattCallback) target;
                BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) argument;
                MainActivity mainActivity = gattCallback.activity;
                byte[] value = bluetoothGattCharacteristic.getValue();
                if (value == null) {
                    return;
                }
                // Each fragment is appended to the receive buffer kept on the activity, which
                // persists across notifications, one char per byte (ISO-8859-1), so a character
                // split across two notifications is decoded as UTF-8 only once its line is whole.
                String chunk = new String(value, StandardCharsets.UTF_8);
                MainActivity.logDebug(mainActivity, "收到Notify(分片): " + chunk);
                MainActivity.getRxNotifyBuf(mainActivity).append(new String(value, StandardCharsets.ISO_8859_1));
                String buffered = MainActivity.getRxNotifyBuf(mainActivity).toString();
                // Split the buffered notify fragments into complete lines
                while (true) {
                    // Example: if the buffer holds "AUTH_OK\n?PO", the line "AUTH_OK" is emitted
                    // and "?PO" stays buffered. The next pass finds no newline and takes the else
                    // branch.
                    int indexOf = buffered.indexOf('\n');
                    if (indexOf >= 0) {
                        String line = new String(buffered.substring(0, indexOf).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                        // The buffer is rebuilt to hold only the text after the newline, so each
                        // line is emitted exactly once. The following search runs on a fresh copy
                        // of that remainder.
                        MainActivity.getRxNotifyBuf(mainActivity).setLength(0);
                        MainActivity.getRxNotifyBuf(mainActivity).append(buffered.substring(indexOf + 1));
                        // Each complete line becomes a code-7 task on the main handler, so line
                        // handling runs on the main thread in arrival order.
                        MainActivity.getMainHandler(mainActivity).post(new MultiTaskRunnable(7, gattCallback, line));
                        buffered = MainActivity.getRxNotifyBuf(mainActivity).toString();
                    } else {
                        // With no newline left, any earlier DeviceTask with code 2 is cancelled
                        // and a new one is scheduled 60 ms out. It therefore runs only once 60 ms
                        // pass with no further fragment, and every new fragment restarts that
                        // wait.
                        MainActivity.getMainHandler(mainActivity).removeCallbacks(MainActivity.getRxNotifyFlushTask(mainActivity));
                        MainActivity.setRxNotifyFlush(mainActivity, new DeviceTask(gattCallback, 2));
                        MainActivity.getMainHandler(mainActivity).postDelayed(MainActivity.getRxNotifyFlushTask(mainActivity), 60);
                        return;
                    }
                }
            case 7:
                // Interprets one complete device line. Exact matches are tested before prefix
                // matches, and "?ERR:OTA_" is tested before the general "?ERR:" so that OTA errors
                // abort the transfer instead of only being logged. Lines matching nothing are
                // ignored.
                BleGattCallback callback = (BleGattCallback) target;
                String message = (String) argument;
                MainActivity activity = callback.activity;
                // On success the authenticating flag is cleared, the device is marked
                // authenticated and connected, reconnect attempts are reset to 0 and
                // auto-reconnect is allowed again.
                if (message.equals("AUTH_OK")) {
                    MainActivity.clearAuthenticating(activity);
                    MainActivity.setDeviceAuthenticated(activity, true);
                    MainActivity.setConnected(activity, true);
                    MainActivity.resetReconnectAttempts(activity, 0);
                    MainActivity.setBlockAutoReconnect(activity, false);
                    // noSavedCode is captured before the save below, so the posted
                    // DeviceActivationTask is told whether no code was stored before this success.
                    boolean noSavedCode = MainActivity.readSavedActivateCode(activity) == null;
                    // The held activate code is persisted only when nothing is stored yet and the
                    // field holds a value.
                    if (MainActivity.readSavedActivateCode(activity) == null && MainActivity.getSavedActivateCode(activity) != null) {
                        MainActivity.saveActivateCodeValue(activity, MainActivity.getSavedActivateCode(activity));
                    }
                    MainActivity.getMainHandler(activity).post(new DeviceActivationTask(callback, noSavedCode, 0));
                } else if (message.equals("AUTH_FAIL")) {
                    MainActivity.clearAuthenticating(activity);
                    MainActivity.setDeviceAuthenticated(activity, false);
                    MainActivity.setUserInitiatedDisconnect(activity, true);
                    MainActivity.setBlockAutoReconnect(activity, true);
                    MainActivity.getMainHandler(activity).post(new DeviceTask(callback, 9));
                } else if (message.equals("AUTH_REAUTH_REQUIRED")) {
                    MainActivity.clearAuthenticating(activity);
                    MainActivity.setDeviceAuthenticated(activity, false);
                    MainActivity.setUserInitiatedDisconnect(activity, true);
                    MainActivity.setBlockAutoReconnect(activity, true);
                    // A reauth demand removes owner_secret from the ble_cfg preferences and from
                    // memory, and clears the activate code before posting code 10.
                    activity.getSharedPreferences("ble_cfg", 0).edit().remove("owner_secret").apply();
                    MainActivity.clearOwnerSecret(activity);
                    MainActivity.triggerClearActivateCode(activity);
                    MainActivity.getMainHandler(activity).post(new DeviceTask(callback, 10));
                } else if (message.equals("AUTH_BOUND")) {
                    MainActivity.clearAuthenticating(activity);
                    MainActivity.setDeviceAuthenticated(activity, false);
                    MainActivity.setUserInitiatedDisconnect(activity, true);
                    MainActivity.setBlockAutoReconnect(activity, true);
                    MainActivity.getMainHandler(activity).post(new DeviceTask(callback, 11));
                } else if (message.equals("UNBIND_OK")) {
                    // Unbind success wipes the same credentials as a reauth demand but leaves the
                    // auth and reconnect flags as they are.
                    activity.getSharedPreferences("ble_cfg", 0).edit().remove("owner_secret").apply();
                    MainActivity.clearOwnerSecret(activity);
                    MainActivity.triggerClearActivateCode(activity);
                    MainActivity.getMainHandler(activity).post(new DeviceTask(callback, 12));
                } else if (message.equals("UNBIND_FAIL")) {
                    MainActivity.logWarn(activity, "解绑失败：绑定密钥不匹配");
                    MainActivity.showToast(activity, "解绑失败：绑定密钥不匹配");
                } else if (message.equals("AUTH_TIMEOUT")) {
                    // A timeout only clears the auth flags; it does not block auto-reconnect.
                    MainActivity.clearAuthenticating(activity);
                    MainActivity.setDeviceAuthenticated(activity, false);
                    MainActivity.getMainHandler(activity).post(new DeviceTask(callback, 13));
                } else if (message.equals("?PONG")) {
                    MainActivity.logDebug(activity, "收到设备心跳响应 PONG");
                } else if (message.startsWith("?INFO:")) {
                    // Everything after the six-character "?INFO:" prefix is stored as the device
                    // info text.
                    MainActivity.setDeviceInfoText(activity, message.substring(6));
                    MainActivity.logDebug(activity, "设备信息：" + MainActivity.getDeviceInfoText(activity));
                    MainActivity.getMainHandler(activity).post(new DeviceTask(callback, 14));
                } else if (message.equals("?CLR_OK")) {
                    MainActivity.logDebug(activity, "设备端队列已清空");
                } else if (message.startsWith("?NAME_OK=")) {
                    // The new name is the text after the nine-character prefix. It is kept in
                    // memory and in device_name_cfg with renamed_flag set, and reconnect attempts
                    // are reset to 0.
                    String newName = message.substring(9);
                    MainActivity.logInfo(activity, "✅ 设备改名成功：" + newName + "，设备重启中，等待自动重连...");
                    MainActivity.setTargetDeviceName(activity, newName);
                    activity.getSharedPreferences("device_name_cfg", 0).edit().putString("target_ble_name", newName).putBoolean("renamed_flag", true).apply();
                    MainActivity.resetReconnectAttempts(activity, 0);
                    // The rename dialog is dismissed only if it exists and is showing. The status
                    // line is rewritten only while disconnected, so that it shows the new target
                    // name.
                    if (MainActivity.getRenameDialog(activity) != null && MainActivity.getRenameDialog(activity).isShowing()) {
                        MainActivity.getRenameDialog(activity).dismiss();
                    }
                    MainActivity.showToast(activity, "设备改名成功：" + newName + "，正在重启重连...");
                    if (!MainActivity.isConnected(activity)) {
                        MainActivity.getConnStateView(activity).setText("状态：未连接（目标：" + MainActivity.getTargetDeviceName(activity) + "）");
                    }
                } else if (message.equals("?ERR:NAME_INVALID")) {
                    MainActivity.logWarn(activity, "设备拒绝改名：名称不合法");
                    MainActivity.showToast(activity, "设备拒绝改名：名称不合法（1-20位，仅字母数字 _ -）");
                } else if (message.equals("?ERR:NAME_SAME")) {
                    MainActivity.logWarn(activity, "设备拒绝改名：名称与当前相同");
                    MainActivity.showToast(activity, "名称与当前设备名相同，无需修改");
                } else if (message.startsWith("?DELAY_OK=")) {
                    MainActivity.logDebug(activity, "设备发送间隔已更新：" + message);
                } else if (message.equals("?OTA_BEGIN_OK")) {
                    // The begin timeout is cancelled and retry state cleared before the first
                    // chunk is sent, so a pending timeout cannot fire once the device has accepted
                    // the transfer.
                    MainActivity.getMainHandler(activity).removeCallbacks(MainActivity.getOtaBeginTimeout(activity));
                    MainActivity.clearOtaBeginRetry(activity);
                    MainActivity.logInfo(activity, "OTA：设备就绪，开始传输固件");
                    MainActivity.triggerOtaNextChunk(activity);
                } else if (message.equals("?OTA_DONE")) {
                    MainActivity.logInfo(activity, "✅ OTA 完成，设备重启中，请等待自动重连...");
                    Toast.makeText(activity, "固件升级完成，设备重启中", Toast.LENGTH_LONG).show();
                    // Completion clears the in-progress flag and the buffered image. It closes and
                    // drops the OTA dialog only if one exists.
                    MainActivity.clearOtaInProgress(activity);
                    MainActivity.clearOtaBinData(activity);
                    if (MainActivity.getOtaDialog(activity) != null) {
                        MainActivity.getOtaDialog(activity).dismiss();
                        MainActivity.clearOtaDialog(activity);
                    }
                } else if (message.equals("?OTA_ABORTED") || message.equals("?OTA_IDLE")) {
                    MainActivity.logDebug(activity, "OTA 状态：" + message);
                } else if (message.startsWith("?ERR:OTA_")) {
                    MainActivity.logError(activity, "OTA 失败：" + message);
                    MainActivity.abortOtaWithReason(activity, "设备返回：" + message);
                } else if (message.startsWith("?ERR:")) {
                    MainActivity.logError(activity, "设备端错误：" + message);
                }
                return;
            case 11:
                // Makes the field focusable, focuses it and asks the input method service to show
                // the soft keyboard for it. If the service lookup returns null, nothing more
                // happens.
                TodoFragment todoFragment = (TodoFragment) target;
                EditText editText = (EditText) argument;
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) todoFragment.getContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    return;
                }
                return;
        }
    }
}

/*
 * Runs one step of a Bluetooth LE device session for a BleGattCallback, with the step chosen by
 * the code given at construction. Steps cover activation authentication, leftover notification
 * text, the connection status line, MTU and service discovery, and the response to each
 * authentication outcome. Many steps post a further DeviceTask to the activity's main handler,
 * sometimes after 500 ms, so follow-up UI work such as the activation code dialog runs as a
 * separate message. All session state lives in MainActivity and is reached through its static
 * accessors.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.example.myapplication.MainActivity;

import java.nio.charset.StandardCharsets;

public final class DeviceTask implements Runnable {
    public final int step;
    public final BleGattCallback owner;
    /**
     * The step code is fixed per instance, so each follow-up posting builds a new DeviceTask.
     */
    public DeviceTask(BleGattCallback callback, int id) { this.step = id; this.owner = callback; }
    @Override
    public final void run() {
        switch (step) {
            case 0x00: {
                MainActivity mainActivity = owner.activity;
                // The flag is cleared before acting, so a later run of this step finds it false
                // and does nothing. Authentication then starts if a code is saved; otherwise step
                // 0x04 shows the code dialog.
                if (MainActivity.isPendingAuthAfterDescriptor(mainActivity)) {
                    MainActivity.setPendingAuthAfterDescriptor(mainActivity, false);
                    MainActivity.logInfo(mainActivity, "描述符写回调超时，继续认证");
                    if (MainActivity.getSavedActivateCode(mainActivity) != null) {
                        MainActivity.startActivationAuth(mainActivity);
                    } else {
                        MainActivity.getMainHandler(mainActivity).post(new DeviceTask(owner, 0x04));
                    }
                }
                break;
            }
            case 0x01: {
                MainActivity mainActivity = owner.activity;
                // Starts authentication when a code is saved; otherwise it posts step 0x05 to show
                // the input dialog.
                if (MainActivity.getSavedActivateCode(mainActivity) != null) {
                    MainActivity.logInfo(mainActivity, "开始设备激活认证...");
                    MainActivity.startActivationAuth(mainActivity);
                } else {
                    MainActivity.logInfo(mainActivity, "未保存激活码，弹出输入框");
                    MainActivity.getMainHandler(mainActivity).post(new DeviceTask(owner, 0x05));
                }
                break;
            }
            case 0x02: {
                MainActivity mainActivity = owner.activity;
                String rxLine = MainActivity.getRxNotifyBuf(mainActivity).toString();
                // Leftover buffered bytes with no newline are decoded as one complete line. An empty
                // buffer, or one still holding a newline, is left alone. Otherwise the buffer is
                // emptied before the text is posted, so the text is handed on only once.
                if (!rxLine.isEmpty() && rxLine.indexOf('\n') < 0) {
                    MainActivity.getRxNotifyBuf(mainActivity).setLength(0);
                    MainActivity.getMainHandler(mainActivity).post(new MultiTaskRunnable(7, owner,
                            new String(rxLine.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
                }
                break;
            }
            case 0x03: {
                MainActivity mainActivity = owner.activity;
                // Runs the disconnect handling only when the activity no longer reports a
                // connection.
                if (!MainActivity.isConnected(mainActivity)) {
                    MainActivity.handleDisconnected(mainActivity);
                }
                break;
            }
            case 0x04: {
                // Steps 0x04, 0x05, 0x06, 0x0f and 0x10 all show the activation code dialog and
                // differ only in which step posts them.
                MainActivity.triggerShowActivateCodeDialog(owner.activity);
                break;
            }
            case 0x05: {
                MainActivity.triggerShowActivateCodeDialog(owner.activity);
                break;
            }
            case 0x06: {
                MainActivity.triggerShowActivateCodeDialog(owner.activity);
                break;
            }
            case 0x07: {
                MainActivity.resumeSendQueue(owner.activity);
                break;
            }
            case 0x08: {
                MainActivity mainActivity = owner.activity;
                // Makes the same choice as step 0x01, with a log line for RX notifications being
                // on, and falls back to step 0x06.
                if (MainActivity.getSavedActivateCode(mainActivity) != null) {
                    MainActivity.logInfo(mainActivity, "RX通知已开启，开始设备激活认证...");
                    MainActivity.startActivationAuth(mainActivity);
                } else {
                    MainActivity.logInfo(mainActivity, "未保存激活码，弹出输入框");
                    MainActivity.getMainHandler(mainActivity).post(new DeviceTask(owner, 0x06));
                }
                break;
            }
            case 0x09: {
                BleGattCallback bleGattCallback = owner;
                MainActivity.logError(bleGattCallback.activity, "❌ 设备激活码错误");
                MainActivity.showToast(bleGattCallback.activity, "激活码错误，或设备已被其他手机绑定");
                // A wrong code clears the stored code before closing, so when step 0x10 shows the
                // dialog 500 ms later, no code is saved.
                MainActivity.triggerClearActivateCode(bleGattCallback.activity);
                MainActivity.triggerCloseConnection(bleGattCallback.activity);
                DeviceTask task = new DeviceTask(bleGattCallback, 0x10);
                MainActivity.getMainHandler(bleGattCallback.activity).postDelayed(task, 500L);
                break;
            }
            case 0x0a: {
                BleGattCallback bleGattCallback = owner;
                MainActivity.logError(bleGattCallback.activity, "❌ 设备已被重置，需重新输入激活码激活");
                MainActivity.showToast(bleGattCallback.activity, "设备已被重置，请重新输入激活码");
                // A reset device closes the link and sets the UI state to 0 without calling
                // triggerClearActivateCode, then shows the dialog through step 0x0f after 500 ms.
                MainActivity.triggerCloseConnection(bleGattCallback.activity);
                MainActivity.updateConnectionUi(bleGattCallback.activity, 0, null);
                DeviceTask task = new DeviceTask(bleGattCallback, 0x0f);
                MainActivity.getMainHandler(bleGattCallback.activity).postDelayed(task, 500L);
                break;
            }
            case 0x0b: {
                BleGattCallback bleGattCallback = owner;
                MainActivity.logError(bleGattCallback.activity, "❌ 设备已被其他手机绑定，无法连接");
                MainActivity.showToast(bleGattCallback.activity, "设备已被其他手机绑定，请先让原手机解绑");
                // Unlike steps 0x09 and 0x0a, no follow-up task is posted, so no dialog appears.
                MainActivity.triggerCloseConnection(bleGattCallback.activity);
                MainActivity.updateConnectionUi(bleGattCallback.activity, 0, null);
                break;
            }
            case 0x0c: {
                BleGattCallback bleGattCallback = owner;
                MainActivity.logInfo(bleGattCallback.activity, "✅ 设备已解绑，可让新手机重新激活绑定");
                MainActivity.showToast(bleGattCallback.activity, "设备已解绑，本机需重新输入激活码");
                // Unbinding also closes the link and resets the UI, with no follow-up task.
                MainActivity.triggerCloseConnection(bleGattCallback.activity);
                MainActivity.updateConnectionUi(bleGattCallback.activity, 0, null);
                break;
            }
            case 0x0d: {
                // Only reports the timeout; the connection is not touched here.
                MainActivity.logError(owner.activity, "⏰ 设备认证超时");
                MainActivity.showToast(owner.activity, "设备认证超时，请重新连接");
                break;
            }
            case 0x0e: {
                MainActivity mainActivity = owner.activity;
                BluetoothDevice device = null;
                // A result of 0 from checkSelfPermission means BLUETOOTH_CONNECT is granted, which
                // getName needs from Android 12. Without the permission there, or without a target
                // device, the status text is left unchanged.
                if (MainActivity.getTargetDevice(mainActivity) != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        || ContextCompat.checkSelfPermission(mainActivity.getApplicationContext(), "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED)) {
                    if (MainActivity.getTargetDevice(mainActivity) != null) {
                        device = MainActivity.getTargetDevice(mainActivity);
                    } else if (MainActivity.getBluetoothGatt(mainActivity) != null) {
                        device = MainActivity.getBluetoothGatt(mainActivity).getDevice();
                    }
                    // Shows the device's name, or its address when the name is null, or the stored
                    // target name when no device was found.
                    String deviceName = device != null ? device.getName() != null ? device.getName() : device.getAddress()
                            : MainActivity.getTargetDeviceName(mainActivity);
                    MainActivity.getConnStateView(mainActivity)
                            .setText(Utils.newBuilderAppend3("状态：已连接 → ", deviceName, " [")
                            .append(MainActivity.getDeviceInfoText(mainActivity)).append("]").toString());
                }
                break;
            }
            case 0x0f: {
                MainActivity.triggerShowActivateCodeDialog(owner.activity);
                break;
            }
            case 0x10: {
                MainActivity.triggerShowActivateCodeDialog(owner.activity);
                break;
            }
            case 0x11: {
                BleGattCallback bleGattCallback = owner;
                try {
                    // Asks for an MTU of 0x205, the 517 named in the log line, only when a GATT
                    // object exists and, from Android 12, the connect permission is granted. Any
                    // exception is logged as a warning and does not stop the run.
                    if (MainActivity.getBluetoothGatt(bleGattCallback.activity) != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                            || ContextCompat.checkSelfPermission(bleGattCallback.activity.getApplicationContext(), "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED)) {
                        MainActivity.getBluetoothGatt(bleGattCallback.activity).requestMtu(0x205);
                        MainActivity.logDebug(bleGattCallback.activity, "已请求提升 MTU 到 517");
                    }
                } catch (Exception exception) {
                    MainActivity.logWarn(bleGattCallback.activity, "requestMtu 失败：" + exception.getMessage());
                }
                break;
            }
            case 0x12: {
                MainActivity.triggerForceRename(owner.activity);
                break;
            }
            case 0x13: {
                MainActivity.logInfo(owner.activity, "BLE链路已建立，开始发现服务");
                break;
            }
            case 0x14: {
                MainActivity.logError(owner.activity, "未找到NUS服务！");
                break;
            }
            case 0x15: {
                MainActivity.logError(owner.activity, "找不到TX写入特征");
                break;
            }
            default: {
                MainActivity activity = owner.activity;
                // Handles a missing OTA characteristic only while connected with a GATT object.
                // The GATT cache is refreshed first, as the log line says, and service discovery
                // is then restarted, from Android 12 only if the connect permission is granted.
                if (MainActivity.isConnected(activity) && MainActivity.getBluetoothGatt(activity) != null) {
                    MainActivity.logDebug(activity, "OTA特征未找到，先刷新缓存再重试服务发现...");
                    MainActivity.refreshGattCacheFor(activity, MainActivity.getBluetoothGatt(activity));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                            || ContextCompat.checkSelfPermission(activity.getApplicationContext(), "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                        MainActivity.getBluetoothGatt(activity).discoverServices();
                    }
                }
                break;
            }
        }
    }
}

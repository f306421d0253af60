/*
 * Handles the GATT callbacks for one BLE connection and passes nearly all follow-up work to
 * MainActivity's main handler as small task objects, each tagged with an integer code. On connect
 * it adopts and saves the device's own name, then starts service discovery. Discovery picks the
 * TX, OTA and RX characteristics, then enables RX notifications by writing the client
 * configuration descriptor. That descriptor write, or a timer, triggers the next step. All shared
 * connection state (write and OTA characteristics, pending flag, MTU, reconnect count) lives in
 * MainActivity and is reached through its static accessors.
 */
package unnamed;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.example.myapplication.MainActivity;

public final class BleGattCallback extends BluetoothGattCallback {
    /**
     * Every read or write of connection state goes through MainActivity's static helpers with this
     * instance, so this callback holds no state of its own.
     */
    public final MainActivity activity;

    public BleGattCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        MainActivity.logDebug(activity, "连接状态变更 | status=" + status + " newState=" + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A successful connection sets the reconnect counter back to 0.
            MainActivity.resetReconnectAttempts(activity, 0);
            // Any exception while reading or saving the name is swallowed, so a failed getName,
            // such as a SecurityException on newer Android, never stops service discovery below.
            try {
                BluetoothDevice device = gatt.getDevice();
                String realName = device != null ? device.getName() : null;
                // A name is adopted only if it is non-empty and at most 20 characters; a
                // 25-character name is ignored and the stored target name stays.
                if (realName != null && !realName.isEmpty() && realName.length() <= 20) {
                    String currentName = MainActivity.getTargetDeviceName(activity);
                    if (!currentName.equals(realName)) {
                        String oldName = currentName;
                        MainActivity.setTargetDeviceName(activity, realName);
                        // The new name is also saved under target_ble_name in device_name_cfg, so
                        // it outlives the activity.
                        activity.getSharedPreferences("device_name_cfg", Context.MODE_PRIVATE)
                                .edit().putString("target_ble_name", realName).apply();
                        // Both the new and the previous name go to the task, which runs on the
                        // main thread.
                        MainActivity.getMainHandler(activity).post(new ChatRequestTask(this, realName, oldName, 5));
                    }
                }
            } catch (Exception ignored) {
            }
            MainActivity.getMainHandler(activity).post(new DeviceTask(this, 19));
            // From Android 12 discoverServices needs BLUETOOTH_CONNECT; without it this method
            // logs and returns, and nothing here starts discovery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                MainActivity.logError(activity, "缺少BLUETOOTH_CONNECT权限，无法发现服务");
                return;
            } else {
                // A false result is only logged; discovery is not retried.
                boolean discoverStarted = gatt.discoverServices();
                MainActivity.logDebug(activity, "discoverServices 返回：" + discoverStarted);
                return;
            }
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A disconnect reports the status through the same task type as a failed discovery,
            // with code 0 instead of 1.
            MainActivity.getMainHandler(activity).post(new GattStatusTask(this, status, 0));
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        MainActivity.logDebug(activity, "服务发现回调，status=" + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            MainActivity.getMainHandler(activity).post(new GattStatusTask(this, status, 1));
            return;
        } else {
            // A missing service ends setup with task 20; nothing else is looked up.
            BluetoothGattService service = gatt.getService(MainActivity.getServiceUuid());
            if (service == null) {
                MainActivity.getMainHandler(activity).post(new DeviceTask(this, 20));
                return;
            } else {
                MainActivity.logDebug(activity, "成功找到NUS Service");
                // The TX characteristic is required: if it is missing, setup stops with task 21
                // before OTA or RX are touched.
                MainActivity.setWriteChar(activity, service.getCharacteristic(MainActivity.getCharTxUuid()));
                if (MainActivity.getWriteChar(activity) == null) {
                    MainActivity.getMainHandler(activity).post(new DeviceTask(this, 21));
                    return;
                }
                MainActivity.logDebug(activity, "获取TX特征成功");
                // The OTA characteristic is optional; if it is missing, one delayed retry (task 22
                // after 800 ms) is scheduled, and the flag stops later discoveries from scheduling
                // more.
                MainActivity.setOtaChar(activity, service.getCharacteristic(MainActivity.getCharOtaUuid()));
                if (MainActivity.getOtaChar(activity) != null) {
                    MainActivity.logDebug(activity, "获取OTA特征成功");
                } else {
                    MainActivity.logWarn(activity, "未找到OTA特征（旧固件不支持远程升级）");
                    if (!MainActivity.isOtaCharRetried(activity)) {
                        MainActivity.setOtaCharRetried(activity, true);
                        MainActivity.getMainHandler(activity).postDelayed(new DeviceTask(this, 22), 800L);
                    }
                }
                BluetoothGattCharacteristic rxChar = service.getCharacteristic(MainActivity.getCharRxUuid());
                if (rxChar != null) {
                    // From Android 12, without the permission, this returns before notifications
                    // are enabled and before either follow-up task below is posted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Enabling notification locally is not enough; writing
                    // ENABLE_NOTIFICATION_VALUE to the CCC descriptor is what lets the peripheral
                    // send.
                    gatt.setCharacteristicNotification(rxChar, true);
                    BluetoothGattDescriptor descriptor = rxChar.getDescriptor(MainActivity.getCccDescriptorUuid());
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                        MainActivity.logDebug(activity, "已开启RX Notify监听");
                        // This flag tells onDescriptorWrite that the write came from this setup,
                        // so it continues with step 8.
                        MainActivity.setPendingAuthAfterDescriptor(activity, true);
                    }
                }
                // After a descriptor write, task 0 waits 3000 ms; without one, task 1 follows
                // after only 500 ms.
                if (MainActivity.isPendingAuthAfterDescriptor(activity)) {
                    MainActivity.getMainHandler(activity).postDelayed(new DeviceTask(this, 0), 3000L);
                } else {
                    MainActivity.getMainHandler(activity).postDelayed(new DeviceTask(this, 1), 500L);
                }
                return;
            }
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The stack reuses the characteristic object for the next notification, so a copy holding
        // this value is handed to the main thread.
        BluetoothGattCharacteristic received = new BluetoothGattCharacteristic(characteristic.getUuid(), 0, 0);
        received.setValue(characteristic.getValue());
        MainActivity.getMainHandler(activity).post(new MultiTaskRunnable(6, this, received));
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        MainActivity.getMainHandler(activity).post(new CharacteristicWriteTask(this, status, characteristic, 4));
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        MainActivity.logDebug(activity, "MTU 协商完成：mtu=" + mtu + ", status=" + status);
        // If negotiation fails, 23, the default ATT MTU, is stored instead of the reported value.
        MainActivity.setNegotiatedMtu(activity, status != BluetoothGatt.GATT_SUCCESS ? 23 : mtu);
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        MainActivity.logDebug(activity, "描述符写入回调 status=" + status);
        // Descriptor writes not started by the RX setup are ignored.
        if (!MainActivity.isPendingAuthAfterDescriptor(activity)) {
            return;
        }
        // The flag is cleared before posting, so a repeated callback cannot post step 8 twice.
        MainActivity.setPendingAuthAfterDescriptor(activity, false);
        // A failed write is only logged; step 8 is still posted after 150 ms.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            MainActivity.logError(activity, "RX通知描述符写失败 status=" + status + "，设备可能收不到响应");
        }
        MainActivity.getMainHandler(activity).postDelayed(new DeviceTask(this, 8), 150L);
    }
}

/*
 * Receives Bluetooth LE scan callbacks for the activity and behaves according to the mode fixed at
 * construction. In mode 1, each scan failure is logged and bumps the activity's shared retry
 * counter. It then schedules either a retry after three seconds or, once there have been more than
 * three failures, a give-up task that resets the counter. In mode 0, results feed a list of nearby
 * device names that leaves out the current or last connected device. Any other non-zero mode sorts
 * results into matched and candidate devices, records the best signal strength and advertised
 * names, and reconnects at once when the last connected address shows up.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.core.content.ContextCompat;

import com.example.myapplication.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class BleScanCallback extends ScanCallback {
    /**
     * Mode 1 gets the retry handling in onScanFailed and the matching path in onScanResult. Mode 0
     * gets the name list and the default failure handling. Every other value takes the matching
     * path and the default failure handling.
     */
    public final int mode;
    public final MainActivity activity;

    @Override
    public void onScanFailed(int errorCode) {
        switch (this.mode) {
            case 1:
                String str = "BLE扫描失败 errorCode=" + errorCode;
                MainActivity mainActivity = this.activity;
                MainActivity.logWarn(mainActivity, str);
                // The task with flag 0 is posted before the counter changes, so it runs on every
                // failure, whether or not a retry follows.
                MainActivity.getMainHandler(mainActivity).post(new ScanFailedTask(this, 0));
                // The counter lives in the activity, so it is shared with the rest of the scan
                // logic. Starting from 0, the first three failures take it to 1, 2 and 3, and each
                // schedules a retry 3000 ms later. The fourth failure takes it to 4, posts the
                // give-up task and resets the counter to 0.
                MainActivity.setScanRetryCount(mainActivity, MainActivity.getScanRetryCount(mainActivity) + 1);
                if (MainActivity.getScanRetryCount(mainActivity) > 3) {
                    MainActivity.getMainHandler(mainActivity).post(new ScanFailedTask(this, 1));
                    // After the reset, a later run of failures counts from one again.
                    MainActivity.setScanRetryCount(mainActivity, 0);
                    return;
                } else {
                    MainActivity.getMainHandler(mainActivity).postDelayed(new ScanFailedTask(this, 2), 3000L);
                    return;
                }
            default:
                super.onScanFailed(errorCode);
                return;
        }
    }

    public BleScanCallback(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onScanResult(int i, ScanResult scanResult) {
        switch (this.mode) {
            case 0:
                MainActivity activity = this.activity;
                BluetoothDevice device = scanResult.getDevice();
                if (device != null) {
                    try {
                        // The address to exclude is that of the live GATT connection's device when
                        // one exists, otherwise the last saved MAC. The comparison ignores case.
                        // When neither is available, every named device is recorded.
                        String str = MainActivity.getBluetoothGatt(activity) != null ? MainActivity.getBluetoothGatt(activity).getDevice().getAddress() : MainActivity.getLastConnectMac(activity);
                        if (str == null || !str.equalsIgnoreCase(device.getAddress())) {
                            String name = device.getName();
                            // Devices with no name or an empty name are not recorded.
                            if (name != null && !name.isEmpty()) {
                                MainActivity.getScannedDeviceNames(activity).add(name);
                            }
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            default:
                BluetoothDevice device2 = scanResult.getDevice();
                // From Android 12, results are ignored unless the connect permission is granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this.activity, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                    String targetName = MainActivity.getTargetDeviceName(this.activity);
                    // With the UUID filter on, only advertisements that list the service UUID
                    // reach the matched list. A device carrying the target name but no such UUID
                    // is dropped.
                    if (MainActivity.isServiceUuidFilterEnabled(this.activity)) {
                        ScanRecord scanRecord = scanResult.getScanRecord();
                        List list = scanRecord != null ? scanRecord.getServiceUuids() : null;
                        if (!(list != null && list.contains(ParcelUuid.fromString(MainActivity.getServiceUuid().toString())))) {
                            return;
                        }
                    } else {
                        String deviceName = device2.getName();
                        // Without the filter, an exact target-name match goes straight to the
                        // matched list. Any other device becomes a candidate only if it advertises
                        // the service UUID or its name fits one of the two hard-coded patterns
                        // below.
                        if (deviceName == null || !targetName.equals(deviceName)) {
                            ScanRecord scanRecord2 = scanResult.getScanRecord();
                            List serviceUuids = scanRecord2 != null ? scanRecord2.getServiceUuids() : null;
                            boolean isCandidate = serviceUuids != null && serviceUuids.contains(ParcelUuid.fromString(MainActivity.getServiceUuid().toString()));
                            if (!isCandidate && deviceName != null && (deviceName.startsWith("WBK-") || "ESP32_PRO".equals(deviceName))) {
                                isCandidate = true;
                            }
                            if (!isCandidate) {
                                return;
                            }
                            // The list itself serves as the lock. The linear scan adds the device
                            // only when no entry shares its address, so repeated advertisements
                            // from one device never duplicate it.
                            synchronized (MainActivity.getCandidateDevices(this.activity)) {
                                ArrayList candidates = MainActivity.getCandidateDevices(this.activity);
                                int i2 = 0;
                                int size = candidates.size();
                                while (true) {
                                    if (i2 >= size) {
                                        MainActivity.getCandidateDevices(this.activity).add(device2);
                                        break;
                                    } else if (((BluetoothDevice) candidates.get(i2)).getAddress().equals(device2.getAddress())) {
                                        break;
                                    } else {
                                        i2++;
                                    }
                                }
                            }
                            // Keeps the strongest RSSI per address. For example, readings of -70,
                            // then -80, then -60 leave -60 stored, because -80 is not greater than
                            // -70.
                            Integer num = (Integer) MainActivity.getDeviceRssiMap(this.activity).get(device2.getAddress());
                            if (num == null || scanResult.getRssi() > num.intValue()) {
                                MainActivity.getDeviceRssiMap(this.activity).put(device2.getAddress(), scanResult.getRssi());
                            }
                            // An advertised name is stored only when it is non-empty, so a later
                            // packet without a name never overwrites an earlier one.
                            if (!(scanRecord2 == null || scanRecord2.getDeviceName() == null || scanRecord2.getDeviceName().isEmpty())) {
                                MainActivity.getDeviceNameMap(this.activity).put(device2.getAddress(), scanRecord2.getDeviceName());
                                return;
                            }
                            return;
                        }
                    }
                    // Reached by an exact name match with the filter off, or by a UUID match with
                    // the filter on. Deduplication by address works as for candidates.
                    synchronized (MainActivity.getMatchedDevices(this.activity)) {
                        ArrayList matched = MainActivity.getMatchedDevices(this.activity);
                        int i3 = 0;
                        int size2 = matched.size();
                        while (true) {
                            if (i3 >= size2) {
                                MainActivity.getMatchedDevices(this.activity).add(device2);
                                break;
                            } else if (((BluetoothDevice) matched.get(i3)).getAddress().equals(device2.getAddress())) {
                                break;
                            } else {
                                i3++;
                            }
                        }
                    }
                    Integer num2 = (Integer) MainActivity.getDeviceRssiMap(this.activity).get(device2.getAddress());
                    if (num2 == null || scanResult.getRssi() > num2.intValue()) {
                        MainActivity.getDeviceRssiMap(this.activity).put(device2.getAddress(), scanResult.getRssi());
                    }
                    ScanRecord scanRecord3 = scanResult.getScanRecord();
                    if (!(scanRecord3 == null || scanRecord3.getDeviceName() == null || scanRecord3.getDeviceName().isEmpty())) {
                        MainActivity.getDeviceNameMap(this.activity).put(device2.getAddress(), scanRecord3.getDeviceName());
                    }
                    // The device connected last time showed up: stop scanning and reconnect at once
                    if (MainActivity.getLastConnectMac(this.activity) != null && MainActivity.getLastConnectMac(this.activity).equalsIgnoreCase(device2.getAddress())) {
                        // Cancels the pending scan timeout so it cannot fire after the connection
                        // attempt has started.
                        if (MainActivity.getScanTimeoutRunnable(this.activity) != null) {
                            MainActivity.getMainHandler(this.activity).removeCallbacks(MainActivity.getScanTimeoutRunnable(this.activity));
                        }
                        // A successful hit clears the failure count, so later scan failures start
                        // fresh.
                        MainActivity.setScanRetryCount(this.activity, 0);
                        try {
                            // On API 31 and above without scan permission, the method returns
                            // here, so none of the reconnect steps below run.
                            if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(this.activity, "android.permission.BLUETOOTH_SCAN") != 0) {
                                return;
                            }
                            // Stops the scan using the callback instance stored in the activity,
                            // not necessarily this object.
                            MainActivity.getBleScanner(this.activity).stopScan(MainActivity.getScanCallback(this.activity));
                        } catch (Exception e) {
                            MainActivity.logError(this.activity, "停止扫描异常:" + e.getMessage());
                        }
                        MainActivity.logInfo(this.activity, "✅扫描即时命中上次连接的设备 " + device2.getAddress() + "，立即发起连接");
                        MainActivity.setTargetDevice(this.activity, device2);
                        // The address is written under the preferences key so it survives
                        // restarts, then mirrored in memory before the connection starts.
                        this.activity.getSharedPreferences("ble_cfg", 0).edit().putString("last_conn_mac", device2.getAddress()).apply();
                        MainActivity.setLastConnectMac(this.activity, device2.getAddress());
                        MainActivity mainActivity = this.activity;
                        MainActivity.connectDevice(mainActivity, MainActivity.getTargetDevice(mainActivity));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

/*
 * Runs on the main thread when a characteristic write of one connection has finished (kind 4):
 * MainActivity cancels the write-ack timeout and lets the next queued write go (a command, the
 * next OTA chunk or the next piece of text).
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import com.example.myapplication.MainActivity;

public final class CharacteristicWriteTask implements Runnable {
    public final BleGattCallback callback;
    public final int status;
    public final BluetoothGattCharacteristic characteristic;
    public final int kind;

    public CharacteristicWriteTask(BleGattCallback callback, int status, BluetoothGattCharacteristic characteristic, int kind) {
        this.callback = callback;
        this.status = status;
        this.characteristic = characteristic;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (status != 0) {
            MainActivity.logWarn(callback.activity, "写入失败 status=" + status + " " + characteristic.getUuid());
        }
        MainActivity.onWriteDone(callback.activity, callback, status);
    }
}

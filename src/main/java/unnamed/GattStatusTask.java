/*
 * Runs on the main thread after a GATT status callback of one connection: kind 0 the link went
 * down, kind 1 service discovery failed. Both drop the link's state in MainActivity, which then
 * reconnects unless the disconnect was wanted; callbacks of an older connection are ignored there.
 */
package unnamed;

import com.example.myapplication.MainActivity;

public final class GattStatusTask implements Runnable {
    public final BleGattCallback callback;
    public final int status;
    public final int kind;

    public GattStatusTask(BleGattCallback callback, int status, int kind) {
        this.callback = callback;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity.onLinkLost(callback.activity, callback, status, kind);
    }
}

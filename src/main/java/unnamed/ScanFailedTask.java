/*
 * Follows a failed main scan on the main thread: kind 0 ends the scanning state, kind 1 gives up
 * after repeated failures, kind 2 scans again.
 */
package unnamed;

import com.example.myapplication.MainActivity;

public final class ScanFailedTask implements Runnable {
    public final BleScanCallback callback;
    public final int kind;

    public ScanFailedTask(BleScanCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity a = callback.activity;
        switch (kind) {
            case 0:
                MainActivity.stopScan(a);
                MainActivity.refreshIdleConnectionUi(a);
                break;
            case 1:
                MainActivity.logError(a, "扫描多次失败，已停止");
                MainActivity.showToast(a, "扫描失败，请检查蓝牙后重试");
                break;
            default:
                MainActivity.triggerStartScan(a);
                break;
        }
    }
}

/*
 * Runs one static MainActivity routine chosen by an action code and passes it the stored activity.
 * Each code matches a scan, rename, send, acknowledgement, activation or firmware-update step, so
 * one class can be posted for any of them. The routine runs on whatever thread or handler runs
 * this object.
 */
package unnamed;

import com.example.myapplication.MainActivity;

public final class MainActivityRunnable implements Runnable {

    /**
     * Codes 0 through 14 each pick one routine. Any other value, negatives included, falls to
     * onStopScanCheck.
     */
    public final int action;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
                switch (action) {
                    case 0:MainActivity.onCheckRenameConflictBackground(activity);
                        break;
                    case 1:MainActivity.triggerStartScan(activity);
                        break;
                    case 2:MainActivity.loadWubiDictInBackground(activity);
                        break;
                    case 3:MainActivity.onRenameConflictScanEnd(activity);
                        break;
                    case 4:MainActivity.refreshIdleConnectionUi(activity);
                        break;
                    case 5:MainActivity.triggerAutoSend(activity);
                        break;
                    case 6:MainActivity.triggerWriteAckTimeout(activity);
                        break;
                    case 7:MainActivity.triggerOtaBeginAckCheck(activity);
                        break;
                    case 8:MainActivity.onActivateAuthTimeoutSilent(activity);
                        break;
                    case 9:MainActivity.onActivateAuthTimeout(activity);
                        break;
                    case 10:MainActivity.triggerSendActivateCode(activity);
                        break;
                    case 11:MainActivity.triggerOtaNextChunk(activity);
                        break;
                    case 12:MainActivity.startReconnectScan(activity);
                        break;
                    case 13:MainActivity.triggerSendNext(activity);
                        break;
                    case 14:MainActivity.retryReconnectScan(activity);
                        break;
                    default:MainActivity.onStopScanCheck(activity);
                }
    }
}

package unnamed;

import android.hardware.camera2.CameraManager;

import com.example.myapplication.TodoReminderReceiver;

public final class TorchBlinker
implements Runnable {
    public final CameraManager cameraManager;
    public final String cameraId;
    public boolean torchOn;

    public TorchBlinker(CameraManager cameraManager, String cameraId) {
        this.cameraManager = cameraManager;
        this.cameraId = cameraId;
        this.torchOn = false;
    }

    @Override
    public final void run() {
        if (TodoReminderReceiver.flashActive) {
            try {
                // torchOn flips only after setTorchMode succeeds, so a failed call retries the
                // same target state on the next run.
                this.cameraManager.setTorchMode(this.cameraId, !this.torchOn);
                this.torchOn = !this.torchOn;
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            // The flag is checked again after toggling, so a flag cleared during the call stops
            // the reposting.
            if (TodoReminderReceiver.flashActive) {
                TodoReminderReceiver.flashHandler.postDelayed(this, 500L);
            }
        }
    }
}

package unnamed;

import android.hardware.camera2.CameraManager;

import com.example.myapplication.TodoReminderReceiver;

public final class TorchBlinker
implements Runnable {
    public final CameraManager cameraManager;
    public final String cameraId;
    public boolean torchOn;

    public TorchBlinker(CameraManager cameraManager, String string) {
        this.cameraManager = cameraManager;
        this.cameraId = string;
        this.torchOn = false;
    }

    @Override
    public final void run() {
        if (TodoReminderReceiver.flashActive) {
            try {
                CameraManager cameraManager = this.cameraManager;
                String string = this.cameraId;
                // torchOn flips only after setTorchMode succeeds, so a failed call retries the
                // same target state on the next run.
                cameraManager.setTorchMode(string, !this.torchOn);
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

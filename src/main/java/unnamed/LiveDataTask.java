/*
 * Runnable that hands its ComputableLiveData to one of two static methods, a for kind 0 and b for
 * any other kind, with the choice fixed at construction.
 */
package unnamed;

import androidx.lifecycle.ComputableLiveData;

public final class LiveDataTask implements Runnable {
    public final int kind;
    public final ComputableLiveData liveData;

    public LiveDataTask(ComputableLiveData liveData, int i) {
        this.kind = i;
        this.liveData = liveData;
    }

    @Override
    public final void run() {
        int i = this.kind;
        ComputableLiveData liveData = this.liveData;
        switch (i) {
            case 0:
                ComputableLiveData.a(liveData);
                return;
            default:
                ComputableLiveData.b(liveData);
                return;
        }
    }
}

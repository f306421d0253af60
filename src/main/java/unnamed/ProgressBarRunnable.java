/*
 * Runnable that calls one of four static ContentLoadingProgressBar methods on one bar, chosen by
 * mode, so that call can be handed to anything that runs a Runnable.
 */
package unnamed;

import androidx.core.widget.ContentLoadingProgressBar;

public final class ProgressBarRunnable implements Runnable {
    public final int mode;
    public final ContentLoadingProgressBar bar;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ContentLoadingProgressBar.d(bar);
                break;
            case 1:
                ContentLoadingProgressBar.c(bar);
                break;
            case 2:
                ContentLoadingProgressBar.a(bar);
                break;
            // Mode 3 and every unlisted value both run b.
            case 3:
            default:
                ContentLoadingProgressBar.b(bar);
        }
    }

    public ProgressBarRunnable(ContentLoadingProgressBar contentLoadingProgressBar, int i) {
        this.mode = i;
        this.bar = contentLoadingProgressBar;
    }
}

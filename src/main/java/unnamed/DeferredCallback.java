/*
 * A Runnable that defers one call carrying an int argument to the target it was built with. Kind 0
 * sends the argument to a static ResourcesCompat.FontCallback helper, and any other kind sends it
 * to a static SideSheetBehavior helper.
 */
package unnamed;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class DeferredCallback
implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;

    /**
     * The first int becomes argument and the second becomes kind, the reverse of the field order.
     */
    public DeferredCallback(Object object, int n, int n2) {
        this.kind = n2;
        this.target = object;
        this.argument = n;
    }

    @Override
    public final void run() {
        int n = this.kind;
        int n2 = this.argument;
        Object object = this.target;
        switch (n) {
            default: {
                SideSheetBehavior.b((SideSheetBehavior)object, n2);
                return;
            }
            case 0: {
                ResourcesCompat.FontCallback.b((ResourcesCompat.FontCallback)object, n2);
            }
        }
    }
}

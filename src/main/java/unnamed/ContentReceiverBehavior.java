/*
 * Implements the view content-receiving hook by passing each ContentInfoCompat straight to
 * ViewCompat.a and returning that call's result.
 */
package unnamed;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

public final class ContentReceiverBehavior implements OnReceiveContentViewBehavior {
    @Override
    public final ContentInfoCompat onReceiveContent(ContentInfoCompat variant) {
        return ViewCompat.a(variant);
    }
}

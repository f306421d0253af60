/*
 * Listener that, once a context becomes available, forwards the activity and that context to one
 * of two static handlers selected by kind.
 */
package unnamed;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.fragment.app.FragmentActivity;

public final class ContextAvailableAdapter implements OnContextAvailableListener {
    public final int kind;
    public final ComponentActivity activity;

    public ContextAvailableAdapter(ComponentActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // androidx.activity.contextaware.OnContextAvailableListener
    public final void onContextAvailable(Context context) {
        int i = this.kind;
        ComponentActivity activity = this.activity;
        switch (i) {
            case 0:
                ComponentActivity.a(activity, context);
                break;
            default:
                // Every kind other than 0 lands here, so the activity must then be a
                // FragmentActivity or the cast throws ClassCastException.
                FragmentActivity.d((FragmentActivity) activity, context);
                break;
        }
    }
}

/*
 * Saved-state provider that delegates to a save helper chosen by kind: 0 for a ComponentActivity,
 * 1 for a FragmentActivity, 2 for a FragmentManager, and any other value for a SavedStateHandle.
 */
package unnamed;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.SavedStateHandle;
import androidx.savedstate.SavedStateRegistry;

public final class StateSaver implements SavedStateRegistry.SavedStateProvider {
    public final int kind;
    /**
     * Must be of the type matching kind, because saveState casts it without checking. The provider
     * keeps a strong reference to it.
     */
    public final Object owner;

    public StateSaver(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override
    public final Bundle saveState() {
        int i = this.kind;
        Object obj = this.owner;
        switch (i) {
            case 0:
                return ComponentActivity.b((ComponentActivity) obj);
            case 1:
                return FragmentActivity.f((FragmentActivity) obj);
            case 2:
                return FragmentManager.b((FragmentManager) obj);
            default:
                return SavedStateHandle.a((SavedStateHandle) obj);
        }
    }
}

/*
 * One object serves two unrelated callbacks, and its untyped fields are cast by whichever callback
 * fires. On cancel, first is cast to an Animator and second to a
 * SpecialEffectsController.Operation, both passed to DefaultSpecialEffectsController.e. On item
 * selection, first is cast to a NavController and second to a NavigationView, both passed with the
 * item to NavigationUI.a, whose boolean becomes the result.
 */
package unnamed;

import android.animation.Animator;
import android.view.MenuItem;

import androidx.core.os.CancellationSignal;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.SpecialEffectsController;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

public final class NavigationListener implements CancellationSignal.OnCancelListener, NavigationView.OnNavigationItemSelectedListener {

    public final Object first;
    public final Object second;

    @Override // androidx.core.os.CancellationSignal.OnCancelListener
    public void onCancel() {
        DefaultSpecialEffectsController.e((Animator) this.first, (SpecialEffectsController.Operation) this.second);
    }

    /**
     * Callers must pass objects of the types the used callback casts to; a mismatch throws
     * ClassCastException only when that callback runs.
     */
    public NavigationListener(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override // com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return NavigationUI.a((NavController) this.first, (NavigationView) this.second, menuItem);
    }
}

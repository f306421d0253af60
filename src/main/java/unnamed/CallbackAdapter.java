/*
 * Gathers many single-method callback interfaces into one class that holds a target object, so one
 * instance can be registered as a label provider, interpolator, result listener, animation,
 * cancel, commit-content, navigation, touch-exploration, accessibility or canvas callback. Each
 * callback casts obj to the type its delegate needs and forwards to a static helper on that type.
 * An instance therefore works only through the interface that matches the object it was built
 * with; any other call throws ClassCastException. N is read only by run, where it chooses between
 * two canvas targets.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.core.os.CancellationSignal;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.SpecialEffectsController;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.example.myapplication.CalculatorFragment;
import com.example.myapplication.MainActivity;
import com.google.android.material.animation.AnimatableView;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.search.SearchBar;

import java.util.ArrayList;

public final class CallbackAdapter
        implements AccessibilityViewCommand, LabelProvider, FragmentResultListener, InputConnectionCompat.OnCommitContentListener, ActivityResultCallback, CanvasCompat.CanvasOperation, NavigationBarView.OnItemSelectedListener, AccessibilityManagerCompat.TouchExplorationStateChangeListener, AnimatableView.Listener, CancellationSignal.OnCancelListener, Interpolator {
    /**
     * Selector read only in run: 5 means a MaskableFrameLayout target, and every other value means
     * a NavigationView.
     */
    public final int N;
    public final Object obj;

    public CallbackAdapter(int n, Object foldOperation) {
        N = n;
        obj = foldOperation;
    }

    @Override
    public final String labelAt(int i) {
        // obj must be an ArrayList here; the label for index i comes from
        // CalculatorFragment.getPhq9OptionLabel.
        return CalculatorFragment.getPhq9OptionLabel((ArrayList) obj, i);
    }

    @Override
    public final float getInterpolation(float f) {
        // obj must be a String here, passed with the input fraction f to Transition.d.
        return Transition.d((String) obj, f);
    }

    @Override
    public final void onActivityResult(Object obj) {
        // The parameter shadows the field, so this.obj is the MainActivity and obj is the picked
        // Uri.
        MainActivity.onOtaFilePicked((MainActivity) this.obj, (Uri) obj);
    }

    /**
     * Starts the Animator held in obj again each time the watched animation ends.
     */
    @Override
    public final void onAnimationEnd() {
        ((Animator) obj).start();
    }

    @Override
    public final void onCancel() {
        SpecialEffectsController.Operation.a((SpecialEffectsController.Operation) obj);
    }

    @Override
    public final boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
        return InputConnectionCompat.a((View) obj, inputContentInfoCompat, i, bundle);
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        FragmentKt.a((FoldOperation) obj, str, bundle);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        return NavigationUI.e((NavController) obj, menuItem);
    }

    @Override // androidx.core.view.accessibility.AccessibilityManagerCompat.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean z) {
        SearchBar.a((SearchBar) obj, z);
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        return BottomSheetDragHandleView.a((BottomSheetDragHandleView) obj, view, commandArguments);
    }

    @Override
    public final void run(Canvas canvas) {
        int i = N;
        Object obj = this.obj;
        // Only case 5 is special; any other N, including values meant for other callbacks, falls
        // through to the NavigationView cast.
        switch (i) {
            case 5:
                MaskableFrameLayout.b((MaskableFrameLayout) obj, canvas);
                return;
            default:
                NavigationView.a((NavigationView) obj, canvas);
                return;
        }
    }
}

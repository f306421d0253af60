/*
 * Gathers single-method callback interfaces into one class that holds a target object, so one
 * instance can be registered as a label provider or activity result callback. Each
 * callback casts obj to the type its delegate needs and forwards to a static helper on that type.
 * An instance therefore works only through the interface that matches the object it was built
 * with; any other call throws ClassCastException. kind is read by nothing.
 */
package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.example.myapplication.CalculatorFragment;
import com.example.myapplication.MainActivity;

import java.util.ArrayList;

public final class CallbackAdapter
        implements LabelProvider, ActivityResultCallback {
    /**
     * Selector; nothing reads it.
     */
    public final int kind;
    public final Object obj;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        obj = target;
    }

    @Override
    public final String labelAt(int i) {
        // obj must be an ArrayList here; the label for index i comes from
        // CalculatorFragment.getPhq9OptionLabel.
        return CalculatorFragment.getPhq9OptionLabel((ArrayList) obj, i);
    }

    @Override
    public final void onActivityResult(Object obj) {
        // The parameter shadows the field, so this.obj is the MainActivity and obj is the picked
        // Uri.
        MainActivity.onOtaFilePicked((MainActivity) this.obj, (Uri) obj);
    }
}

/*
 * Touch listener that passes every view and event to SearchView.i and returns its result as
 * whether the touch was consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        return SearchView.i(v, motionEvent);
    }
}

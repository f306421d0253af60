/*
 * Click listener that sends the clicked view to one of three static SearchView handlers, chosen by
 * the mode fixed at construction.
 */
package unnamed;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewClickListener implements View.OnClickListener {
    public final int mode;
    public final SearchView searchView;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        SearchView searchView = this.searchView;
        // Modes 0 and 1 select j and f; every other value, not only 2, falls through to a.
        switch (mode) {
            case 0:
                SearchView.j(searchView, view);
                return;
            case 1:
                SearchView.f(searchView, view);
                return;
            default:
                SearchView.a(searchView, view);
                return;
        }
    }

    public SearchViewClickListener(SearchView searchView, int i) {
        this.mode = i;
        this.searchView = searchView;
    }
}

/*
 * Runnable that performs one deferred SearchView action chosen by mode: static d or e, show, or
 * requesting focus and the keyboard.
 */
package unnamed;

import com.google.android.material.search.SearchView;

public final class SearchViewRunnable implements Runnable {
    public final int mode;
    public final SearchView searchView;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SearchView.d(searchView);
                break;

            case 1:
                SearchView.e(searchView);
                break;

            case 2:
                searchView.show();
                break;

            // Mode 3 and every unlisted value request focus and show the keyboard if needed.
            case 3:
            default:
                searchView.requestFocusAndShowKeyboardIfNeeded();
        }
    }

    public SearchViewRunnable(SearchView searchView, int i) {
        this.mode = i;
        this.searchView = searchView;
    }
}

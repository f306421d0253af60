/*
 * Click listener that passes its NavController, AppBarConfiguration and the clicked view to one of
 * two NavigationUI handlers, chosen by mode.
 */
package unnamed;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

public final class NavigationClickListener implements View.OnClickListener {

    /**
     * 0 calls NavigationUI.d; any other value calls NavigationUI.f.
     */
    public final int mode;
    public final NavController navController;
    public final AppBarConfiguration configuration;

    public NavigationClickListener(NavController navController, AppBarConfiguration configuration, int mode) {
        this.mode = mode;
        this.navController = navController;
        this.configuration = configuration;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:NavigationUI.d(navController, configuration, v);
        break;
            default:NavigationUI.f(navController, configuration, v);
        }
    }
}

/*
 * Static helpers that set or clear single appearance flags on a WindowInsetsController. In
 * setSystemBarsAppearance the second argument masks which bits change, so other appearance flags
 * stay as they are.
 */
package unnamed;

import android.view.WindowInsetsController;

public abstract class WindowBarsHelper {
    public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
        // An appearance of 0 under mask 8 clears just that bit, while the set variants pass the
        // mask value itself to turn it on.
        windowInsetsController.setSystemBarsAppearance(0, 8);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 16);
    }

    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(8, 8);
    }
}

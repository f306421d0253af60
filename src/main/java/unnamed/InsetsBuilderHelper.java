/*
 * Static wrappers over WindowInsets.Builder. Two factories create a builder, either empty or
 * seeded from existing insets, and each setter forwards one inset category or the display cutout
 * to the builder it is given.
 */
package unnamed;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public abstract class InsetsBuilderHelper {
    public static WindowInsets.Builder createBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * The seeded builder starts with every value of the given insets, so only the categories set
     * afterwards differ.
     */
    public static WindowInsets.Builder createBuilderFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    /**
     * The setters return void rather than the builder, so the caller keeps its own builder
     * reference and calls build itself.
     */
    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setDisplayCutout(WindowInsets.Builder builder, DisplayCutout displayCutout) {
        builder.setDisplayCutout(displayCutout);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }
}

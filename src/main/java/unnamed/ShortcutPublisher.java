/*
 * Static helper that passes the given shortcut list to ShortcutManager.addDynamicShortcuts.
 */
package unnamed;

import android.content.pm.ShortcutManager;

import java.util.List;

public abstract class ShortcutPublisher {
    public static void publishShortcuts(ShortcutManager sm, List shortcuts) {
        sm.addDynamicShortcuts(shortcuts);
    }
}

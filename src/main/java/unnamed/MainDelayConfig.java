/*
 * Fixes DEFAULT_DELAY at 0. While the class initialises, it reads the
 * kotlinx.coroutines.main.delay system property to choose which dispatcher classes to touch; no
 * branch changes DEFAULT_DELAY.
 */
package unnamed;

public abstract class MainDelayConfig {
    public static final int DEFAULT_DELAY;

    static {
        DEFAULT_DELAY = 0;
        // The reads below only force initialisation of the referenced classes
        int processors = CpuInfo.AVAILABLE_PROCESSORS;
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException e) {
            // property not readable; treated as unset
        }
        // A missing or unreadable property, or any value other than "true" ignoring case, takes
        // the Unconfined branch.
        if (property != null ? !Boolean.parseBoolean(property) : true) {
            Unconfined unconfined = Unconfined.instance;
        } else {
            DispatcherBase dispatcher = DispatcherRegistry.dispatcher;
            LooperDispatcher mainDispatcher = MainDispatchers.Main;
            if (mainDispatcher == null) {
                Unconfined unconfined = Unconfined.instance;
            }
        }
    }
}

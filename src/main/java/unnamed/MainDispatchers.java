/*
 * Builds the main-thread coroutine dispatcher once, when the class loads, and publishes it as
 * Main. A one-element provider list is turned into a list and searched for its first factory. With
 * a factory and a main looper, Main becomes a LooperDispatcher over a handler for that looper;
 * otherwise the static block goes through ErrorUtils.throwIllegalState with an explanatory
 * message.
 */
package unnamed;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class MainDispatchers {

    public static final LooperDispatcher Main;

    static {
        int processors = CpuInfo.AVAILABLE_PROCESSORS;
        MainDispatcherProvider mainDispatcherFactory = null;
        LooperDispatcher main = null;

        String fastServiceLoader = null;
        try {
            fastServiceLoader = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException ignored) {
        }
        if (fastServiceLoader != null) {
            Boolean.parseBoolean(fastServiceLoader);
        }

        Iterator loaded;
        try {
            // The list always holds exactly one new provider, so the lookup below always finds a
            // factory. A failure while building it is rethrown as ServiceConfigurationError.
            loaded = Arrays.asList(new MainDispatcherProvider[] {new MainDispatcherProvider()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }

        // The first factory is used; any further ones are skipped.
        Iterator factories = SequenceUtils.toList(SequenceUtils.asSequence(loaded)).iterator();
        if (factories.hasNext()) {
            mainDispatcherFactory = (MainDispatcherProvider) factories.next();
            // Only the first factory is used; the rest of the iterator is drained without use.
            while (factories.hasNext()) {
                factories.next();
            }
        }

        if (mainDispatcherFactory != null) {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                main = new LooperDispatcher(HandlerFactory.asHandler(mainLooper), false);
            } else {
                ErrorUtils.throwIllegalState("The main looper is not available");
            }
        } else {
            ErrorUtils.throwIllegalState("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        Main = main;
    }
}

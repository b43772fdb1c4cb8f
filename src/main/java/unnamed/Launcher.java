/*
 * A Java entry point for starting a coroutine in a given scope, shaped like Kotlin's launch call
 * with its defaults passed as a bit mask.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Launches the router's tasks: kotlinx-coroutines' launch with its defaults (bit 1 of defaults: no
 * extra context, bit 2: default start).
 */
public final class Launcher {
    private Launcher() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int defaults) {
        // When bit 1 is set, the context argument is ignored. For example, defaults 3 launches
        // with EmptyCoroutineContext whatever context holds.
        CoroutineContext launchContext = (defaults & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context;
        // The start mode is always CoroutineStart.DEFAULT here, whether or not bit 2 is set.
        return BuildersKt.launch(scope, launchContext, CoroutineStart.DEFAULT, block);
    }
}

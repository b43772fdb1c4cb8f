/*
 * Gives static access to Kotlin's COROUTINE_SUSPENDED marker; the annotations method is an empty
 * placeholder.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public abstract class CoroutineSuspendedKt {
    public static final Object getCOROUTINE_SUSPENDED() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }

    public static void getCOROUTINE_SUSPENDED$annotations() {
    }

   
}

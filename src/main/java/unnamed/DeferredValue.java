package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupport;

/**
 * A deferred that can be awaited or completed with a failure.
 */
public final class DeferredValue extends JobSupport {
   public DeferredValue(boolean active) {
      super(active);
   }

   public final boolean completeExceptionally(Throwable cause) {
      // Wraps the cause in a CompletedExceptionally and returns the result of completing with it.
      return this.makeCompleting$kotlinx_coroutines_core(new CompletedExceptionally(cause, false));
   }

   public final Object awaitResult(Continuation $completion) {
      Object result;
      result = this.awaitInternal($completion);
      CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
      return result;
   }
}

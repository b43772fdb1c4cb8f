package unnamed;

/**
 * A deferred that can be awaited or completed with a failure.
 */
public final class DeferredValue extends AbstractDeferred implements Awaitable {
   public DeferredValue(boolean active) {
      super(active);
   }

   public final boolean completeExceptionally(Throwable cause) {
      // Wraps the cause in a FailureState and returns the result of completing with it.
      return this.completeWith(new FailureState(cause, false));
   }

   @Override
   public final Object awaitResult(Continuation2 $completion) {
      Object result;
      result = this.awaitInternal($completion);
      CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
      return result;
   }
}

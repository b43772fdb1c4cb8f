/*
 * State frame for AuthApiClient's suspending authenticatePasskey call. It keeps the call's working
 * values across suspension points. On resume it stores the result and calls back in with itself as
 * the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthenticatePasskeyContinuation extends ContinuationImpl {
   public Object resumeResult;
   /**
    * The resume point label, which authenticatePasskey reads to choose where to continue.
    */
   public int continuationLabelBits;
   public final AuthApiClient owner;
   public Object lastValue;
   public RequestState stateHolder;
   public RequestBuilder2 pendingA;
   public AuthApiClient receiver;
   public RequestBuilder2 pendingB;
   public AuthenticatePasskeyContinuation nextFrame;

   public AuthenticatePasskeyContinuation(AuthApiClient owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   // Stores the result and re-enters the suspended call with this frame.
   @Override
   public final Object invokeSuspend(Object result) {
      this.resumeResult = result;
      // Sets the sign bit of the label field before re-entering, so the call runs with the state
      // saved in this frame.
      continuationLabelBits |= Integer.MIN_VALUE;
      // The null and false arguments are not what the call works on here; the values saved in this
      // frame supply them.
      return this.owner.authenticatePasskey(null, false, null, null, this);
   }
}

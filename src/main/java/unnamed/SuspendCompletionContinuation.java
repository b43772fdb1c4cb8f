package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Re-enters SignInMessageFactory.sendSolanaRequest with this continuation. Its value, or the
 * suspended marker, is returned as is: the function returns Any?, not a Result.
 */
public final class SuspendCompletionContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SignInMessageFactory owner;

    public SuspendCompletionContinuation(SignInMessageFactory factory, Continuation completion) {
        super(completion);
        this.owner = factory;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks that the suspending call is being resumed.
        this.label |= Integer.MIN_VALUE;
        return this.owner.sendSolanaRequest(null, null, null, null, this);
    }
}

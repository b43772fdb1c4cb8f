package unnamed;

import kotlin.Result;

/**
 * Re-enters SignInMessageFactory.sendSolanaRequest with this continuation. A suspended marker is
 * returned as is; other values are boxed as a Result.
 */
public final class SuspendCompletionContinuation extends Continuation2 {
    public Object result;
    public int label;
    public final SignInMessageFactory owner;

    public SuspendCompletionContinuation(SignInMessageFactory factory, Continuation2 completion) {
        super(completion);
        this.owner = factory;
    }

    @Override
    public final Object invokeSuspend(Object p0) {
        this.result = p0;
        // Sign bit marks that the suspending call is being resumed.
        this.label |= Integer.MIN_VALUE;
        Object v = this.owner.sendSolanaRequest(null, null, null, null, this);
        if (v == CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return v;
        }
        return Result.box_impl(v);
    }
}

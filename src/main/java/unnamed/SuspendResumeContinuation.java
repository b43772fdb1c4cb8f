package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Re-enters InternalAuthManager.setSession with this continuation. A suspended marker is returned
 * unchanged; any other value is boxed as a Result.
 */
public final class SuspendResumeContinuation extends ContinuationImpl {
    public AuthSession flow;
    public Object input;
    public int label;
    public final InternalAuthManager owner;

    public SuspendResumeContinuation(InternalAuthManager manager, Continuation completion) {
        super(completion);
        this.owner = manager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        // Sign bit marks that the suspending call is being resumed.
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.setSession(null, null, null, this);
        if (outcome == CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return outcome;
        }
        return ResultBox.box(outcome);
    }
}

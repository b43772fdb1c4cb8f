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
    public final Object invokeSuspend(Object p0) {
        this.input = p0;
        // Sign bit marks that the suspending call is being resumed.
        this.label |= Integer.MIN_VALUE;
        Object v = this.owner.setSession(null, null, null, this);
        if (v == CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return v;
        }
        return ResultBox.box(v);
    }
}

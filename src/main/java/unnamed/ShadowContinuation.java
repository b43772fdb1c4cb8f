/*
 * Resumes InternalAuthManager.refreshSession by recording the incoming value and calling the
 * manager again with itself as continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for InternalAuthManager.refreshSession. The argument is passed as null, and
 * the state lives in this object.
 */
public final class ShadowContinuation extends ContinuationImpl {
    
    public final InternalAuthManager owner;
    
    public ShadowContinuation(InternalAuthManager manager, Continuation continuation) {
        super(continuation);
        this.owner = manager;
    }
    
    public Object result;
    public int labelBits;
    
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit is set; the lower bits of labelBits keep the last stored step.
        this.labelBits |= Integer.MIN_VALUE;
        Object outcome = this.owner.refreshSession(null, this);
        // Any result other than the suspension marker is passed through ResultBox.box before it is
        // returned.
        if (outcome != CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return ResultBox.box(outcome);
        }
        return outcome;
    }
}

/*
 * Resumes AuthApi.retry: invokeSuspend stores the delivered value, marks the label and calls retry
 * again with null arguments and itself. It returns a suspension marker as is and boxes any other
 * outcome with ResultBox.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendRetryContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final AuthApi owner;

    public SuspendRetryContinuation(AuthApi module, Continuation completion) {
        super(completion);
        this.owner = module;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks that the suspending call is being resumed.
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.retry(null, null, this);
        if (outcome == CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return outcome;
        }
        return ResultBox.box(outcome);
    }
}

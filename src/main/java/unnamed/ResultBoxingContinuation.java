/*
 * Frame for a suspended ResultDelegate.blockingEnqueue call; on resume it re-enters that method
 * and wraps a finished result with ResultBox.box.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultBoxingContinuation extends ContinuationImpl {
    public ResultDelegate L$0;
    public int label;
    public final ResultDelegate this$0;
    public Object result;

    public ResultBoxingContinuation(ResultDelegate resultDelegate, Continuation continuation) {
        super(continuation);
        this.this$0 = resultDelegate;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this frame as resumed.
        this.label |= Integer.MIN_VALUE;
        Object blockingEnqueue = this.this$0.blockingEnqueue(null, null, this);
        // The suspension marker passes through unwrapped so the caller suspends in turn.
        if (blockingEnqueue == CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return blockingEnqueue;
        }
        return ResultBox.box(blockingEnqueue);
    }
}

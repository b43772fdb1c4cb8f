package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Carries the locals and resume point of FlowOperator.execute between suspensions.
 */
public final class StateMachineContinuation extends Continuation2 {
    public Object result;
    public int label;
    public FlowCursor cursor;
    public final FlowOperator source;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the call as a resumption.
        this.label |= Integer.MIN_VALUE;
        // Re-enters execute with this object so it continues from label.
        return this.source.execute(null, this);
    }

    public StateMachineContinuation(FlowOperator flowOperator, Continuation<? super StateMachineContinuation> continuation) {
        super(continuation);
        this.source = flowOperator;
    }
}

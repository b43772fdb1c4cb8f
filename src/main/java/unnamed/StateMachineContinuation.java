package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Carries the locals and resume point of FlowOperator.collect between suspensions.
 */
public final class StateMachineContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public FlowCollector cursor;
    public final FlowOperator source;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the call as a resumption.
        this.label |= Integer.MIN_VALUE;
        // Re-enters collect with this object so it continues from label.
        return this.source.collect(null, this);
    }

    public StateMachineContinuation(FlowOperator flowOperator, Continuation continuation) {
        super(continuation);
        this.source = flowOperator;
    }
}

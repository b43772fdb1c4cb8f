/*
 * Frame of a suspended RequestExecutor.execute call; the L$ fields keep its locals, and resuming
 * stores the outcome and calls execute again with null arguments and this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallContinuation extends ContinuationImpl {
    public int label;
    public final RequestExecutor this$0;
    public RequestBuilder2 L$0;
    public RequestBuilder2 L$1;
    public RequestState L$2;
    public SuspendCallContinuation L$3;
    public Object L$4;
    public Object result;

    public SuspendCallContinuation(RequestExecutor requestExecutor, Continuation continuation) {
        super(continuation);
        this.this$0 = requestExecutor;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells execute the frame is resumed.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.execute(null, null, this);
    }
}

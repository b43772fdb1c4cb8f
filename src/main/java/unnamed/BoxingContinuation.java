/*
 * Frame of a suspended RequestSender.sendRequest call: the L$ fields hold its saved locals, and
 * resuming stores the result and re-enters sendRequest with this frame, passing null arguments
 * since the state lives here.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BoxingContinuation extends ContinuationImpl {
    public int label;
    public final RequestSender this$0;
    public RequestBuilder2 L$0;
    public RequestBuilder2 L$1;
    public RequestState L$2;
    public BoxingContinuation L$3;
    public Object L$4;
    public Object result;

    public BoxingContinuation(RequestSender requestSender, Continuation continuation) {
        super(continuation);
        this.this$0 = requestSender;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the frame as resumed rather than a new call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.sendRequest(null, null, this);
    }
}

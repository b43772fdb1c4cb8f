/*
 * Coroutine continuation for AuthApiClient.fetchPasskeyOptions; when resumed, it records the
 * result and calls that method again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation extends ContinuationImpl {
    public Object value;
    public int label;

    public Object result;
    public RequestBuilder2 state;
    public RequestBuilder2 pending;
    public RequestState owner;
    public SuspendingContinuation next;

    public final AuthApiClient outer;
    public SuspendingContinuation(AuthApiClient outer, Continuation resultContinuation) {
        super(resultContinuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // ORing in Integer.MIN_VALUE sets only the top bit, so the lower bits of label keep their
        // value alongside the flag.
        this.label |= Integer.MIN_VALUE;
        return this.outer.fetchPasskeyOptions(null, this);
    }
}

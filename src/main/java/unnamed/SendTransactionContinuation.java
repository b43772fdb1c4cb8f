/*
 * Resumes RpcRequestHandler.handleRequest by storing the incoming value and calling the handler
 * again with this object as continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for RpcRequestHandler.handleRequest. The fields keep intermediate values between
 * suspensions.
 */
public final class SendTransactionContinuation extends ContinuationImpl {

    public final RpcRequestHandler owner;

    public SendTransactionContinuation(RpcRequestHandler handler, Continuation continuation) {
        super(continuation);
        this.owner = handler;
    }

    public SendTransactionContinuation request;
    public SignRequest signer;
    public RequestConfig client;
    public Object result;
    public RequestBuilder2 firstResult;
    public RequestBuilder2 secondResult;
    public int labelBits;
    public Object payload;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // 0x80000000 is the top bit, the same as Integer.MIN_VALUE; the OR leaves the lower bits
        // of labelBits intact.
        this.labelBits |= 0x80000000;
        // Both request arguments are passed as null; any outcome other than the suspension marker
        // is wrapped by ResultBox.box before it is returned.
        Object outcome = this.owner.handleRequest(null, null, this);
        if (outcome != CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return ResultBox.box(outcome);
        }
        return outcome;
    }

}

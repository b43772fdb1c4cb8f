package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * invokeSuspend hands the result to ResultKt.throwOnFailure and then returns the same object unchanged.
 */
public final class ThrowOnFailureContinuation extends ContinuationImpl {
    
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }

    public ThrowOnFailureContinuation(CoroutineContext context, Continuation continuation) {
        super(continuation, context);
    }

}

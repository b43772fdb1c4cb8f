package unnamed;

import kotlin.coroutines.Continuation;

/**
 * invokeSuspend hands the result to kotlin.a.b and then returns the same object unchanged.
 */
public final class ThrowOnFailureContinuation extends Continuation2 {
    
    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.a.b(result);
        return result;
    }

    public ThrowOnFailureContinuation(ChainContext context, Continuation continuation) {
        super(context, continuation);
    }

}

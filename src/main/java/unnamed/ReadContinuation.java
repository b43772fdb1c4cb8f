package unnamed;

import kotlin.Result;

/**
 * Continuation state for AuthSessionManager.read. Each resume stores the result, marks the label
 * and calls read again with this object.
 */
public final class ReadContinuation extends Continuation2 {
    
    public final AuthSessionManager owner;
    
    public ReadContinuation(AuthSessionManager manager, Continuation2 continuation) {
        super(continuation);
        this.owner = manager;
    }

    public Object result;
    public int labelBits;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        // The argument is passed as null; the resumed read relies on the state held here.
        Object obj2 = this.owner.read(null, this);
        if (obj2 != CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return Result.box_impl(obj2);
        }
        return obj2;
    }
}

package unnamed;

import kotlin.Result;

/**
 * Continuation state for AuthSessionManager2.refreshSession. The argument is passed as null, and
 * the state lives in this object.
 */
public final class ShadowContinuation extends Continuation2 {
    
    public final AuthSessionManager2 owner;
    
    public ShadowContinuation(AuthSessionManager2 manager, Continuation2 continuation) {
        super(continuation);
        this.owner = manager;
    }
    
    public Object result;
    public int labelBits;
    
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Integer.MIN_VALUE sets only the sign bit and keeps the lower label bits.
        this.labelBits |= Integer.MIN_VALUE;
        Object obj2 = this.owner.refreshSession(null, this);
        if (obj2 != CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return Result.box_impl(obj2);
        }
        return obj2;
    }
}

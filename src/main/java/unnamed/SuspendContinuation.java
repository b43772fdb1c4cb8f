package unnamed;

import kotlin.Result;

/**
 * Continuation state for EthereumAccount.execute. Each resume stores the result, marks the label
 * and calls execute again with this object.
 */
public final class SuspendContinuation extends Continuation2 {

    public final EthereumAccount owner;

    public SuspendContinuation(EthereumAccount account, Continuation2 continuation) {
        super(continuation);
        this.owner = account;
    }
    
    public Object result;
    public int labelBits;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // This sets the sign bit (0x80000000, the same as Integer.MIN_VALUE) while keeping the
        // lower bits.
        this.labelBits |= 0x80000000;
        Object obj = this.owner.execute(this);
        if (obj != CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return Result.box_impl(obj);
        }
        return obj;
    }
}

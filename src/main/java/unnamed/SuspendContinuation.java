/*
 * Resumes EthereumAccount.execute by storing the value it is resumed with and calling execute
 * again with itself as continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {

    public final EthereumAccount owner;

    public SuspendContinuation(EthereumAccount account, Continuation continuation) {
        super(continuation);
        this.owner = account;
    }
    
    public Object result;
    public int labelBits;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the top bit of labelBits before re-entering; a result other than the
        // suspension marker goes through ResultBox.box.
        this.labelBits |= 0x80000000;
        Object obj = this.owner.execute(this);
        if (obj != CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return ResultBox.box(obj);
        }
        return obj;
    }
}

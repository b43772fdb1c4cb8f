/*
 * Saves the resumed value and re-enters AuthSessionManager.read with itself as continuation,
 * passing the outcome through ResultBox.box unless read returns the suspension marker.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    
    public final AuthSessionManager owner;
    
    public ReadContinuation(AuthSessionManager manager, Continuation continuation) {
        super(continuation);
        this.owner = manager;
    }

    public Object result;
    public int labelBits;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the top bit of labelBits; the lower bits keep whatever step was last stored.
        this.labelBits |= Integer.MIN_VALUE;
        Object outcome = this.owner.read(null, this);
        if (outcome != CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return ResultBox.box(outcome);
        }
        return outcome;
    }
}

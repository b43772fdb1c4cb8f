/*
 * Resumes EmbeddedWalletService.createEmbeddedWalletSvm: invokeSuspend stores the delivered value,
 * marks the label and calls that static function again with placeholder arguments and itself. A
 * suspension marker is passed through as is; any other outcome is boxed with ResultBox.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendAwaitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final EmbeddedWalletService owner;

    public SuspendAwaitContinuation(EmbeddedWalletService service, Continuation completion) {
        super(completion);
        this.owner = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks that the suspending call is being resumed.
        this.label |= Integer.MIN_VALUE;
        Object outcome = EmbeddedWalletService.createEmbeddedWalletSvm(this.owner, false, null, 0, null, this);
        if (outcome == CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return outcome;
        }
        return ResultBox.box(outcome);
    }
}

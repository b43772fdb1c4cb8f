/*
 * Holds the resume state for a suspending SolanaWallet.execute call. On resume it stores the
 * result, sets the top bit of label and calls execute again with null and itself, so that execute
 * continues from the saved label.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation3 extends ContinuationImpl {
	public Object result;
	public int label;
	public final SolanaWallet owner;

	public SuspendingContinuation3(SolanaWallet solanaWallet, Continuation completion) {
		super(completion);
		this.owner = solanaWallet;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		this.label |= Integer.MIN_VALUE;
		Object outcome = this.owner.execute(null, this);
		// The suspended marker is passed through unchanged; any other outcome is wrapped by
		// ResultBox.box.
		return outcome == CoroutineSuspendedKt.getCOROUTINE_SUSPENDED() ? outcome : ResultBox.box(outcome);
	}
}

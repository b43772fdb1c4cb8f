package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation3 extends ContinuationImpl {
	public Object result;
	public int label;
	public final SolanaWallet owner;

	public SuspendingContinuation3(SolanaWallet solanaWallet, Continuation continuation2) {
		super(continuation2);
		this.owner = solanaWallet;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// The sign bit of label marks this call as a resumption, so execute continues from the
		// saved state rather than starting over.
		this.label |= Integer.MIN_VALUE;
		Object z = this.owner.execute(null, this);
		// A suspended marker passes through unchanged. Any other value is boxed as a Result.
		return z == CoroutineSuspendedKt.getCOROUTINE_SUSPENDED() ? z : ResultBox.box(z);
	}
}

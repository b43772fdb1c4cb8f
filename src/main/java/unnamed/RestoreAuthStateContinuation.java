/*
 * Re-enters InternalAuthManager.restoreAuthState with itself whenever it is resumed.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class RestoreAuthStateContinuation extends ContinuationImpl {
	/**
	 * Fields restoreAuthState keeps across a suspension, such as the Mutex it works with.
	 */
	public Object pendingValue;
	public Mutex lock;
	public Object result;
	public int label;
	public final InternalAuthManager owner;

	public RestoreAuthStateContinuation(InternalAuthManager authManager, Continuation completion) {
		super(completion);
		this.owner = authManager;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// Sets the resumption flag in the sign bit so restoreAuthState continues from the saved
		// label.
		this.label |= Integer.MIN_VALUE;
		// The return is passed back unboxed, whether it is COROUTINE_SUSPENDED or the finished
		// value.
		return this.owner.restoreAuthState(this);
	}
}

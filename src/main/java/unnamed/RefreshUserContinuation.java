/*
 * Resumes InternalAuthManager.refreshUser after a suspension by calling it again with itself, and
 * boxes a finished result for the caller.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshUserContinuation extends ContinuationImpl {
  public Object result;

  
  public int label;

  
  public RefreshUserContinuation(InternalAuthManager owner, Continuation completion) {
    super(completion);
    this.owner = owner;
  }

  
  @Override
  public final Object invokeSuspend(Object $result) {  
   
    this.result = $result;
    // Setting the high bit of label lets refreshUser recognise this call as a resumption of this
    // continuation.
    this.label |= 0x80000000;

    Object result = owner.refreshUser(this);
    
    if (result == CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
      return result;
    }
    
    // A finished call returns the raw Result value, which is boxed so the awaiting continuation
    // gets a Result object.
    return ResultBox.box(result);
  }

  public final InternalAuthManager owner;
}

/*
 * Holds the suspended state of PasskeyAuth.login between resumptions, and re-enters login when it
 * is resumed.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for PasskeyAuth.login. collector, key and value hold intermediate values
 * between suspensions.
 */
public final class LoginContinuation extends ContinuationImpl {
    
    public final PasskeyAuth owner;
    
    public LoginContinuation(PasskeyAuth passkeyAuth, Continuation continuation) {
        super(continuation);
        this.owner = passkeyAuth;
    }

    public Object result;
    public int labelBits;
    public PasskeyAuth collector;
    public String key;
    public AssertionOptions value;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit of labelBits is set before re-entering login, which marks this object as a
        // resumed state rather than a fresh call.
        this.labelBits |= Integer.MIN_VALUE;
        // The argument is passed as null; the resumed login reads its state from this object.
        Object login = this.owner.login(null, this);
        // When login completes instead of suspending again, its value is returned through
        // ResultBox.box. The suspension marker passes through unchanged.
        if (login != CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return ResultBox.box(login);
        }
        return login;
    }

}

package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps the suspended state of the owner's caId between calls.
 */
public final class ResumeContinuation extends ContinuationImpl {
    public Object saved;
    public Object value;
    public int state;
    public final CaIdSource owner;
    public ResumeContinuation(CaIdSource owner, Continuation resume) {
        super(resume);
        this.owner = owner;
    }

    /**
     * The sign bit set in state marks a resumption when the owner's caId is entered again with
     * this continuation.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.caId(this);
    }
}

package unnamed;

/**
 * Keeps the suspended state of the owner's resume between calls.
 */
public final class ResumeContinuation extends Continuation2 {
    public Object saved;
    public Object value;
    public int state;
    public final CaIdSource owner;
    public ResumeContinuation(CaIdSource owner, Continuation2 resume) {
        super(resume);
        this.owner = owner;
    }

    /**
     * The sign bit set in state marks a resumption when the owner's resume is entered again with
     * this continuation.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.resume(this);
    }
}

package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Resumes the delegate unchanged but reports the given context instead of the delegate's own.
 */
public final class ContextContinuation implements Continuation, StackFrame {
    public final Continuation delegate;
    public final ExecutionContext context;

    public ContextContinuation(ExecutionContext executionContext, Continuation<Object> continuation) {
        this.delegate = continuation;
        this.context = executionContext;
    }

    @Override
    public final ExecutionContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }

    @Override
    public final StackFrame getCallerFrame() {
        // Only a StackFrame delegate continues the caller chain; otherwise the chain ends with
        // null.
        Continuation continuation = this.delegate;
        if (continuation instanceof StackFrame) {
            return (StackFrame) continuation;
        }
        return null;
    }
}

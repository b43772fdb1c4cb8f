/*
 * Wraps a continuation so it runs under a substitute coroutine context: getContext reports the
 * stored context, while every resume is passed straight to the wrapped continuation. For debug
 * stack walking it adds no frame of its own and points to the wrapped continuation as its caller.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public final class ContextContinuation implements Continuation, CoroutineStackFrame {
    public final Continuation delegate;
    public final CoroutineContext context;

    public ContextContinuation(Continuation<Object> continuation, CoroutineContext executionContext) {
        this.delegate = continuation;
        this.context = executionContext;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        // A delegate that is not a stack frame ends the walk with null.
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        // This frame adds no element of its own to a coroutine's stack trace.
        return null;
    }
}

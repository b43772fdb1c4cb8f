/*
 * Bound function reference that lets window layout updates be handed to a consumer as a Kotlin
 * Function1. The constructor forwards arity, receiver, owner, name, signature and flags to
 * FunctionReferenceImpl.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutInfo;

import androidx.window.layout.adapter.extensions.MulticastConsumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WindowLayoutListener extends FunctionReferenceImpl implements Function1 {
    public WindowLayoutListener(int arity, Object receiver, Class owner, String name, String signature, int flags, int i3) {
        super(arity, receiver, owner, name, signature, flags);
    }

    /**
     * Forwards each window layout update to the receiver, which must be a MulticastConsumer. Always
     * returns Unit.
     */
    @Override
    public final Object invoke(Object obj) {
        // A non-WindowLayoutInfo argument fails this cast before the consumer is reached.
        WindowLayoutInfo windowLayoutInfo = (WindowLayoutInfo) obj;
        ((MulticastConsumer) this.receiver).accept(windowLayoutInfo);
        return Unit.INSTANCE;
    }
}

package unnamed;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.AbstractCoroutineContextKey;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;
import kotlin.coroutines.CoroutineContextImplKt;
import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

public abstract class AbstractDispatcher extends AbstractCoroutineContextElement implements Element {
    /**
     * This key is registered under the interceptor key. Lookups by this key therefore also
     * match dispatcher subtypes through safeCast.
     */
    public static final AbstractCoroutineContextKey Key = new AbstractCoroutineContextKey(ContinuationInterceptor.Key,
            element -> element instanceof AbstractDispatcher ? element : null) {
    };

    public AbstractDispatcher() {
        super(ContinuationInterceptor.Key);
    }

    public abstract void dispatch(CoroutineContext context, Runnable block);

    public boolean isDispatchNeeded(CoroutineContext context) {
        // Dispatch is needed for every dispatcher except Dispatchers.Unconfined.
        return (Object) this != Dispatchers.getUnconfined();
    }

    public AbstractDispatcher limitedParallelism(int parallelism) {
        // The parallelism is checked first. Each call wraps this dispatcher in a new
        // LimitedDispatcher.
        LimitedDispatcherKt.checkParallelism(parallelism);
        return new LimitedDispatcher(this, parallelism);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + DebugStringsKt.getHexAddress(this);
    }

    @Override
    public final <E extends Element> E get(Key<E> key) {
        // A plain key matches only the interceptor key. A dispatcher key matches when it or its
        // topmost key equals this key, and only if its safeCast accepts this object.
        return CoroutineContextImplKt.getPolymorphicElement(this, key);
    }

    @Override
    public final CoroutineContext minusKey(Key<?> key) {
        // Removal gives the empty context only when this element matches the key; otherwise the
        // context is returned unchanged.
        return CoroutineContextImplKt.minusPolymorphicKey(this, key);
    }
}

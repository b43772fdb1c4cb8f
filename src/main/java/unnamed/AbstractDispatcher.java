package unnamed;

public abstract class AbstractDispatcher extends ContextElement implements Element {
    /**
     * This key is registered under the interceptor key. Lookups by a ContextKey therefore also
     * match dispatcher subtypes through safeCast.
     */
    public static final ContextKey Key = new ContextKey(MessageCodec.INTERCEPTOR, new TdCallback(8));

    public AbstractDispatcher() {
        super(MessageCodec.INTERCEPTOR);
    }

    public abstract void dispatch(ChainContext context, Runnable block);

    public boolean isDispatchNeeded(ChainContext context) {
        // Dispatch is needed for every dispatcher except UnconfinedDispatcher.
        return !(this instanceof UnconfinedDispatcher);
    }

    public AbstractDispatcher limitedParallelism(int parallelism) {
        // The parallelism is checked first. Each call wraps this dispatcher in a new
        // LimitedDispatcher.
        PrivyHolder.checkParallelism(parallelism);
        return new LimitedDispatcher(this, parallelism);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + ErrorReporter.hexAddress(this);
    }

    @Override
    public final Element getElement(Key2 key) {
        ChainContext chainContext;
        // A plain key matches only the interceptor key. A ContextKey matches when it or its
        // topmost key equals this key, and only if safeCast accepts this object.
        if (!(key instanceof ContextKey)) {
            if (MessageCodec.INTERCEPTOR != key) {
                return null;
            }
            chainContext = this;
        } else {
            ContextKey contextKey = (ContextKey) key;
            if (this.key == contextKey || contextKey.topmostKey == this.key) {
                chainContext = (Element) contextKey.safeCast.invoke(this);
                if (chainContext == null) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return (Element) chainContext;
    }

    @Override
    public final ChainContext removeKey(Key2 key) {
        ChainContext chainContext = this;
        if (!(key instanceof ContextKey)) {
            return MessageCodec.INTERCEPTOR == key ? EmptyChainContext.INSTANCE : chainContext;
        }
        ContextKey contextKey = (ContextKey) key;
        if (this.key != contextKey) {
            if (!(contextKey.topmostKey == this.key)) {
                return chainContext;
            }
        }
        // Removal gives the empty context only when this element matches the key; otherwise the
        // context is returned unchanged.
        return (Element) contextKey.safeCast.invoke(this) != null ? EmptyChainContext.INSTANCE : chainContext;
    }
}

package unnamed;

public final class LazyHolder {

    public static final LazyHolder INSTANCE;
    public static final Lazy lazyValue;

    public LazyHolder() {
        super();
    }

    static {
        INSTANCE = new LazyHolder();
        LazyInitializer initializer = new LazyInitializer(20);
        // In PUBLICATION mode, concurrent first reads may each run the initializer, but one result
        // is kept for all readers.
        lazyValue = ErrorReporter.lazy(LazyThreadSafetyMode.PUBLICATION, initializer);
    }
}

/*
 * Stateless singleton. Every instance equals every other and the hash is a fixed constant. Its
 * serializer comes from a lazily built delegate.
 */
package unnamed;

public final class SmsMfaInitResource {
    public static final SmsMfaInitResource INSTANCE = new SmsMfaInitResource();
    public static final LazyRef lazySerializer$delegate = ErrorReporter.lazy(LazyMode.PUBLICATION, new SerializerInitializer(8));

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof SmsMfaInitResource);
    }

    @Override
    public final int hashCode() {
        return 441681814;
    }

    @Override
    public final String toString() {
        return "SmsMfaInitResource";
    }
}

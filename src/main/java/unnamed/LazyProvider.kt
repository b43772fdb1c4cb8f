package unnamed

/**
 * A dependency made on first use by its provider: kotlin's [lazy] under the name the object graph
 * uses.
 */
class LazyProvider(initializer: () -> Any?) : Lazy<Any?> by lazy(initializer)

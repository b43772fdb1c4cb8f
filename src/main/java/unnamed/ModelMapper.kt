package unnamed

/**
 * The object graph's cache of shared instances, by key: each is built by its provider the first
 * time it is asked for. Building may ask for other keys, so the lock is re-entrant.
 */
class ModelMapper : HashMap<String, Any>() {
    @Synchronized
    fun resolve(key: String, provider: () -> Any?): Any? = get(key) ?: provider()?.also { put(key, it) }

    fun getOrCreate(key: String, provider: () -> Any?): Any? = resolve(key, provider)
}

package unnamed

/** An on-device implementation and its server-side counterpart, each made on first use. */
class ProviderPair(val onDevice: Lazy<*>, val server: Lazy<*>)

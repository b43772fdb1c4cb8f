/*
 * Keeps the graph's shared instances by string key: resolve hands back a stored one or builds,
 * stores and returns a new one. Until component is set, every key is built by the caller's
 * provider.
 */
package unnamed

/**
 * The object graph's cache of shared instances, by key: each is built the first time it is asked
 * for. The graph's shared instances are built one way whichever provider asks (the component's
 * AppComponentFactory cases), so every copy of the graph gets the same ones. Building may ask for
 * other keys, so the lock is re-entrant.
 */
open class ModelMapper : HashMap<String, Any>() {
    internal var component: AppComponent? = null

    /**
     * Lookup, build and store share one lock, so a key is built once even when threads race. A
     * build that yields null is not stored, so the next call builds it again.
     */
    @Synchronized
    fun resolve(key: String, provider: () -> Any?): Any? = get(key) ?: build(key, provider)?.also { put(key, it) }

    fun getOrCreate(key: String, provider: () -> Any?): Any? = resolve(key, provider)

    private fun build(key: String, provider: () -> Any?): Any? {
        val owner = component ?: return provider()
        return when (key) {
            "io.privy.auth.mfa.storage.RealMfaTokenRepository" -> AppComponentFactory(owner, 11).invoke()
            "io.privy.auth.mfa.storage.MfaTokenRepository" -> AppComponentFactory(owner, 0).invoke()
            "io.privy.auth.mfa.RealMfaManager" -> AppComponentFactory(owner, 9).invoke()
            "io.privy.auth.`internal`.InternalAuthManager" -> owner.authHolder.internalAuthManager ?: AppComponentFactory(owner, 7).invoke()
            "io.privy.wallet.EmbeddedWalletRepository" -> AppComponentFactory(owner, 23).invoke()
            else -> provider()
        }
    }
}

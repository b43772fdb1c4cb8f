/*
 * Creates the user's wallets and hands out wallet providers tied to the current session. Both
 * create methods go through `create`. It refuses unless the auth state is SignedIn, picks the
 * creator from the app config, refreshes the session, and then runs the chain-specific step of a
 * WalletCreationService built on that creator. `session` reads the lazily resolved
 * AuthSessionManager on every access. The providers' token source refreshes the session on each
 * request.
 */
package unnamed

/**
 * The user's embedded wallets as the SDK serves them: creates Ethereum and Solana wallets where
 * the app's configuration keeps keys (in the wallet page on the device, or server-side), builds
 * each wallet's providers, and keeps on-device wallets connected ([walletSync]).
 *
 * [signers] and [creators] pair the on-device implementation with the server-side one; [constants]
 * is kept for the graph's shape.
 */
internal class EmbeddedWalletService(
    private val logger: Logger,
    private val stateUpdater: StateUpdater,
    private val walletConnectionManager: WalletConnectionManager,
    private val signers: ProviderPair,
    private val authSessionManager: Lazy<*>,
    private val appConfigFetcher: AppConfigFetcher,
    private val creators: ProviderPair,
    private val rpcRequestHandler: RpcRequestHandler,
    private val constants: ConstantProvider,
) {
    /** The session the wallets belong to. */
    val session: InternalAuthManager
        get() = (authSessionManager.value as AuthSessionManager).repository

    /** Keeps the signed-in user's on-device wallets connected to the wallet page. */
    val walletSync: WalletConnectionManager
        get() = walletConnectionManager

    /** The providers of the user's wallets: signers by wallet type, other Ethereum calls to the chain. */
    val providers: WalletProviderFactory by lazy {
        // The signers stay lazy, so neither one is built until a provider first needs it; if the
        // session refresh fails, the token source gives null rather than an exception.
        WalletProviderFactory(
            lazy { signers.onDevice.value as EmbeddedWalletSigner },
            lazy { signers.server.value as EmbeddedWalletSigner },
            rpcRequestHandler,
            AccessTokenProvider { session.refreshCurrentSession().getOrNull()?.accessToken },
        )
    }

    /** Creates the user's first Ethereum wallet, or with [allowAdditional] a further one. */
    suspend fun createEthereumWallet(allowAdditional: Boolean): Result<String> =
        create { it.ethereumWalletCreation(allowAdditional) }

    /** Creates the user's first Solana wallet, or with [allowAdditional] a further one. */
    suspend fun createSolanaWallet(allowAdditional: Boolean): Result<String> =
        create { it.solanaWalletCreation(allowAdditional) }

    private suspend fun create(step: (WalletCreationService) -> suspend (AuthSession) -> Result<Any?>): Result<String> {
        // Checked first, so a signed-out caller costs no config fetch or session refresh and gets
        // a WalletError instead.
        if (stateUpdater.authState.value !is SignedIn) {
            return Result.failure(WalletError("User is not authenticated.", false))
        }
        // Each step returns its own failure unchanged, so the caller can tell whether the config
        // fetch or the session refresh failed; the creator is chosen before the session is
        // touched.
        val creator = creator().getOrElse { return Result.failure(it) }
        val current = session.refreshCurrentSession().getOrElse { return Result.failure(it) }
        // On success the step's value is cast to String; a failed Result passes through map
        // untouched.
        return step(WalletCreationService(creator))(current).map { it as String }
    }

    /** The creator where the app keeps keys: server-side for server-wallet apps, else the wallet page. */
    private suspend fun creator(): Result<WalletCreator> {
        val config = appConfigFetcher.fetchConfig().getOrElse {
            logger.error("Failed to load app config, unable to determine where wallets are created: ${it.message}")
            return Result.failure(it)
        }
        // Only the UserControlledServerWalletsOnly mode picks the server creator; every other mode
        // gets the on-device one.
        val creator = if (config.details.environment == EmbeddedWalletMode.UserControlledServerWalletsOnly) creators.server else creators.onDevice
        return Result.success(creator.value as WalletCreator)
    }
}

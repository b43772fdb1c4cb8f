/*
 * Assembles an EmbeddedWalletUser for a given auth manager from the object graph. `create`
 * resolves the wallet service once and shares it between both chain factories and the user. The
 * wallet API client, the session manager and the three LazyProvider values are each built only
 * when first needed.
 */
package unnamed

/**
 * Builds the one user object on the internal auth manager (kind 0), from the graph's wallet and
 * MFA modules: the wallet service, the wallet factories, the migration, the MFA use cases, the
 * authorization signer and the canonical request encoder.
 */
internal class EmbeddedWalletUserFactory(
    private val owner: AppComponent,
    private val holder: AuthHolder,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) {
    fun create(manager: InternalAuthManager): EmbeddedWalletUser {
        // The same service object goes to both factories and to the user, rather than being
        // resolved again for each one.
        val wallets = ServiceProvider(owner, holder, 18).invoke() as EmbeddedWalletService
        val signers =
            WalletSignerManager(
                lazy { MfaComponentProvider(owner, holder, 14).invoke() as WalletApiClient },
                lazy { ServiceProvider(owner, holder, 27).invoke() as AuthSessionManager },
                owner.logger,
            )
        return EmbeddedWalletUser(
            manager,
            EthereumWalletFactory(wallets, signers, owner.constantProvider),
            SolanaWalletFactory(wallets, signers),
            wallets,
            WalletMigrationHelper(owner.getAppConfigFetcher(), owner.logger, owner.getStateUpdater(), owner.webViewManager, owner.getWalletConnectionManager(), owner.constantProvider),
            owner.logger,
            LazyProvider { ServiceProvider(owner, holder, 19).invoke() },
            LazyProvider { ServiceProvider(owner, holder, 20).invoke() },
            LazyProvider { CanonicalJsonEncoder() },
        )
    }
}

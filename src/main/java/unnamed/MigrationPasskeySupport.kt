/*
 * Supplies the two callables WalletMigrationHelper uses for passkey MFA: a block that runs one
 * verification with the helper's stored dependencies, and a factory for a lenient Json.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.serialization.json.Json

// WalletMigrationHelper kind 5, passkey MFA verification: the verify body it runs in a fresh
// session.

/** Kind 9: verifies the second factor with a passkey for the relying party in [payload]. */
internal class SuspendBlocks(
    private val owner: WalletMigrationHelper,
    private val payload: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (String) -> Result<Unit> {
    /**
     * A new verifier is built on every call from the helper's five slots, each cast to the type
     * the verifier needs. payload is used as the relying party, and the access token is not read
     * here.
     */
    override suspend fun invoke(accessToken: String): Result<Unit> =
        PasskeyMfaVerifier(
            owner.first as InternalAuthManager,
            owner.second as PasskeyMfaApi,
            owner.third as MfaTokenRepository,
            owner.fourth as AuthPlugin,
            owner.fifth as Logger,
        ).verify(payload)
}

/** Kind 8: the lenient Json the helper decodes with, made on first use. */
class LazyProviders(val kind: Int) : () -> Any? {
    /**
     * Each call builds a new Json that ignores unknown keys.
     */
    override fun invoke(): Any? = Json { ignoreUnknownKeys = true }
}

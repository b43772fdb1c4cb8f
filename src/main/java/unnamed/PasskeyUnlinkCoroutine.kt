package unnamed

/**
 * Unlinks a passkey, optionally removing it as MFA, then refreshes the session.
 */
internal class PasskeyUnlinkCoroutine(
    private val module: PasskeyModule,
    private val credentialId: String,
    private val removeAsMfa: Boolean,
    private val session: AuthSession,
) {
    suspend fun run(accessToken: String): Result<EmbeddedWalletUser> {
        module.logger.debug("PasskeyAuth: Unlinking passkey with credentialId: $credentialId, removeAsMfa: $removeAsMfa")

        val walletId = session.walletId

        // Call the API
        val result = module.api.unlinkPasskey(
            credentialId = credentialId,
            removeAsMfa = removeAsMfa,
            walletId = walletId,
            accessToken = accessToken,
        )

        val userResult = result.toResult()

        // Returning here skips the MFA clear and the session refresh, so local state is untouched
        // when the unlink fails.
        userResult.exceptionOrNull()?.let { e ->
            module.logger.error("PasskeyAuth: Unlink failed - ${e.message}")
            return Result.failure(e)
        }
        module.logger.info("PasskeyAuth: Unlink successful")
        // Clear stored MFA state when the passkey was removed as MFA
        if (removeAsMfa) {
            // Stored MFA state is cleared only after a successful unlink that also removed the
            // passkey as MFA.
            module.tokenStore.clear()
        }

        // Refresh session to update the current user
        val refreshResult = module.repository.refreshSession()
        // A refresh failure is returned as a failure even though the unlink already succeeded.
        return refreshResult.map { module.repository.currentUser }
    }
}

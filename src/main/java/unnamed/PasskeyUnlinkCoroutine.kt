package unnamed

/**
 * Unlinks a passkey, optionally removing it as MFA, then refreshes the session.
 */
internal class PasskeyUnlinkCoroutine(
    private val fallbackSessionRepository: PasskeyModule,
    private val type: String,
    private val removeAsMfa: Boolean,
    private val passkeyInfo: PasskeyInfo,
) {
    suspend fun run(credentialId: String): Result<EmbeddedWalletUser> {
        fallbackSessionRepository.logger.debug("PasskeyAuth: Unlinking passkey with credentialId: $type, removeAsMfa: $removeAsMfa")

        val walletId = passkeyInfo.walletId

        // Call the API
        val result = fallbackSessionRepository.api.unlinkPasskey(
            credentialId = type,
            removeAsMfa = removeAsMfa,
            walletId = walletId,
            accessToken = credentialId,
        )

        val userResult = result.toResult()

        // Returning here skips the MFA clear and the session refresh, so local state is untouched
        // when the unlink fails.
        userResult.exceptionOrNull()?.let { e ->
            fallbackSessionRepository.logger.error("PasskeyAuth: Unlink failed - ${e.message}")
            return Result.failure(e)
        }
        fallbackSessionRepository.logger.info("PasskeyAuth: Unlink successful")
        // Clear stored MFA state when the passkey was removed as MFA
        if (removeAsMfa) {
            // Stored MFA state is cleared only after a successful unlink that also removed the
            // passkey as MFA.
            fallbackSessionRepository.scope.clear()
        }

        // Refresh session to update the current user
        val refreshResult = fallbackSessionRepository.repository.refreshSession()
        // A refresh failure is returned as a failure even though the unlink already succeeded.
        return refreshResult.map { fallbackSessionRepository.repository.currentUser }
    }
}

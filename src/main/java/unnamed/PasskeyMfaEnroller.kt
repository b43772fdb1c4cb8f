package unnamed

internal class PasskeyMfaEnroller(
    private val repository: InternalAuthManager,
    private val api: PasskeyMfaApi,
    private val mfaTokenStore: MfaTokenRepository,
    private val attestor: SignerKeyStore,
    private val logger: Logger,
) {
    /**
     * Enrolls one or more credentials as passkey MFA, running the enrollment inside a fresh session.
     *
     * @param params Credentials to enroll.
     * @return The result of the enrollment.
     */
    suspend fun enrollPasskeyMfa(params: List<String>): Result<EmbeddedWalletUser?> {
        // Only the credential count is logged, never credential contents.
        logger.info("Passkey MFA Enrollment: Enrolling with ${params.size} credential(s)")

        // Enrollment runs in a fresh session, and the API receives that session's access token.
        return repository.runWithFreshSession { accessToken ->
            api.enrollPasskeyMfa(params, accessToken).toResult().mapCatching { repository.reloadUser().getOrThrow() }
        }
    }
}

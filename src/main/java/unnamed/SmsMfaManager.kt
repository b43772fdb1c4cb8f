/*
 * Holds SMS MFA enrollment and code verification. unenroll runs enrollment.unenroll under
 * runWithFreshSession, passing the string that call supplies.
 */
package unnamed

class SmsMfaManager(
    val enrollment: SmsMfaEnrollment,
    val verification: MfaCodeVerifier,
    private val repository: InternalAuthManager,
    private val mfaApi: RequestBuilder,
    private val tokenStore: MfaTokenRepository,
    private val logger: Logger,
    private val config: LazyProvider?
) {
    suspend fun unenroll(): Result<EmbeddedWalletUser> {
        logger.debug("SMS MFA: Starting unenrollment")
        return repository.runWithFreshSession {
            enrollment.unenroll(it)
        }
    }
}

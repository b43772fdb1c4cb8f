package unnamed

class SmsMfaManager(
    private val smsService: SmsMfaEnrollment,
    val passkeyService: MfaCodeVerifier,
    private val repository: InternalAuthManager,
    private val tokenStore: RequestBuilder,
    private val dispatcher: MfaTokenRepository,
    private val logger: Logger,
    private val config: LazyProvider?
) {
    /**
     * Unenrollment goes through runWithFreshSession, like the other session-bound actions.
     */
    suspend fun unenroll(): Result<EmbeddedWalletUser> {
        logger.debug("SMS MFA: Starting unenrollment")
        return repository.runWithFreshSession {
            smsService.unenroll(it)
        }
    }

    /** The enrollment module (send a code to a phone, enroll it with the code). */
    val enrollment: SmsMfaEnrollment get() = smsService

    /** The verification module (send a code to the enrolled phone, submit it). */
    val verification: MfaCodeVerifier get() = passkeyService
}

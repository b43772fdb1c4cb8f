package unnamed

class SmsMfaManager(
    private val smsService: SmsMfaEnrollment,
    private val passkeyService: AddressChanger,
    private val repository: AuthSessionManager2,
    private val tokenStore: PlatformChannelHandler,
    private val dispatcher: EnrollmentStepper,
    private val logger: Logger,
    private val config: LazyProvider?
) {
    /**
     * Unenrollment goes through runWithFreshSession, like the other session-bound actions.
     */
    suspend fun unenroll(): Any? {
        logger.debug("SMS MFA: Starting unenrollment")
        return repository.runWithFreshSession {
            smsService.unenroll()
        }
    }
}

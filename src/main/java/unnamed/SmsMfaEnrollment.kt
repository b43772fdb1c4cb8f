package unnamed

open class SmsMfaEnrollment(
    val authRepository: InternalAuthManager,
    val mfaApi: RequestBuilder,
    val tokenStore: MfaTokenRepository,
    val signerKeyStore: SignerKeyStore,
    val logger: Logger,
    val lazyManager: LazyProvider
) {
    suspend fun sendVerificationCode(phoneNumber: String): Result<Any?> {
        // The full phone number is written to the debug log.
        logger.debug("SMS MFA Enrollment: Sending code to $phoneNumber")
        val request = SmsCodeRequestLambda(this, phoneNumber, null, 11)
        // Runs in a fresh session through the auth manager, which returns the outcome as a Result.
        return authRepository.execute(request)
    }

    suspend fun submitVerificationCode(code: String, phoneNumber: String): Result<Any?> {
        logger.debug("SMS MFA Enrollment: Submitting verification code")
        // The lambda takes phoneNumber before code, which is the reverse of this method's parameter
        // order.
        val request = SmsCodeVerifyLambda(this, phoneNumber, code, null, 6)
        return authRepository.execute(request)
    }
}

package unnamed

open class SmsMfaEnrollment(
    val client: InternalAuthManager,
    val config: RequestBuilder,
    val coordinator: MfaTokenRepository,
    val kind: SignerKeyStore,
    val logger: Logger,
    val lazyManager: LazyProvider
) {
    suspend fun sendVerificationCode(phoneNumber: String): Result<Any?> {
        // The full phone number is written to the debug log.
        logger.debug("SMS MFA Enrollment: Sending code to $phoneNumber")
        val request = SmsCodeRequestLambda(this, phoneNumber, null, 11)
        // Runs through the MFA client, which returns the outcome as a Result.
        return client.execute(request)
    }

    suspend fun submitVerificationCode(code: String, staytuned: String): Result<Any?> {
        logger.debug("SMS MFA Enrollment: Submitting verification code")
        // The lambda takes staytuned before code, which is the reverse of this method's parameter
        // order.
        val request = SmsCodeVerifyLambda(this, staytuned, code, null, 6)
        return client.execute(request)
    }
}

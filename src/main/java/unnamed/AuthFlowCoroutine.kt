/*
 * A single suspend function object runs one of several auth-related bodies, chosen by caseId. The
 * bodies stream a writer block into a ByteChannel, sign a payload with ECDSA using a stored signer
 * key, forward a JSON-RPC call, complete OAuth or passkey account linking, send or verify an SMS
 * MFA code, and answer an Ethereum RPC request through a MethodResult callback. Each constructor
 * fixes the case and the captured values, and invoke casts them back to the types that case
 * expects. A mismatch between the arguments and caseId therefore fails only when the object is
 * invoked.
 */
package unnamed

import io.ktor.utils.io.ByteChannel
import kotlin.coroutines.Continuation

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

/**
 * Suspend block shared by several flows; [caseId] selects which one runs and
 * the captured values are read from [subject], [first], [second] and [third].
 */
class AuthFlowCoroutine private constructor(
    private val caseId: Int,
    private val subject: Any?,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?
) : suspend (Any?) -> Any? {

    /**
     * This is the general shape: all four captured values plus caseId, which chooses the branch in
     * invoke.
     */
    constructor(subject: Any?, first: String, second: Any?, third: Any?, caseId: Int) :
        this(caseId, subject, first, second, third)

    /** The router's shape, with the unused completion slot. */
    constructor(subject: Any?, first: String, second: Any?, third: Any?, completion: Continuation<*>?, caseId: Int) :
        this(caseId, subject, first, second, third)

    /**
     * Here subject stays null, so it fits only branches that never read subject: cases 0, 1 and 3
     * to 6.
     */
    constructor(first: Any?, second: Any?, third: Any?, caseId: Int) :
        this(caseId, null, first, second, third)

    /**
     * This fixes case 0: the writer block is stored in second and the channel in third, and
     * subject and first stay unused.
     */
    constructor(block: suspend (ChannelWriterScope) -> Unit, channel: ByteChannel) :
        this(0, null, null, block, channel)

    @OptIn(InternalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(argument: Any?): Any? {
        // Any caseId outside 0 to 6 falls through to the else branch, which answers an Ethereum
        // RPC request.
        return when (caseId) {
            0 -> {
                // In case 0 the invocation argument must be the CoroutineScope that the writer
                // runs in.
                val scope = argument as CoroutineScope
                val channel = third as ByteChannel
                // Child job of the scope so the writer can be joined before the channel is closed
                val nested = Job(scope.coroutineContext.job)
                try {
                    val block = second as suspend (ChannelWriterScope) -> Unit
                    // The block runs in the scope's context plus nested, so coroutines it starts
                    // from that context become children of nested.
                    block(ChannelWriterScope(channel, scope.coroutineContext + nested))
                    nested.complete()
                    // The block may return normally even though the outer job was cancelled; the
                    // channel is then cancelled with that job's cause, so readers see a
                    // cancellation instead of a clean end.
                    if (scope.coroutineContext.job.isCancelled) {
                        channel.cancel(scope.coroutineContext.job.getCancellationException())
                    }
                } catch (cause: Throwable) {
                    // On any failure both nested and the channel are cancelled with the cause, so
                    // a pending reader is released with the error.
                    nested.cancel(CancellationException("Exception thrown while writing to channel", cause))
                    channel.cancel(cause)
                } finally {
                    // The join waits for every child of nested to finish before the channel is
                    // flushed and closed, and any error from closing is discarded by runCatching.
                    nested.join()
                    runCatching { channel.flushAndClose() }
                }
                Unit
            }

            1 -> {
                // Case 1 returns Result<String>: the invocation argument is the source string,
                // passed with the session's access token to look up the signer key.
                val signer = first as AuthFacade
                val logger = signer.logger
                val source = argument as String
                val accessToken = (second as AuthSession).accessToken
                val keyResult = signer.signerKeyStore.getSignerKey(accessToken, source)
                keyResult.fold(
                    onSuccess = { signerKey ->
                        try {
                            val codec = TextCodecs.keyCodec
                            // The stored private key is text; keyCodec turns it into PKCS#8 bytes
                            // for an EC KeyFactory, and the same codec later encodes the signature
                            // bytes.
                            val privateKeyBytes = TextCodecs.decode(codec, signerKey.privateKey)
                            val keySpec = PKCS8EncodedKeySpec(privateKeyBytes)
                            val privateKey: PrivateKey = KeyFactory.getInstance("EC").generatePrivate(keySpec)
                            val signature = Signature.getInstance("SHA256withECDSA")
                            signature.initSign(privateKey)
                            signature.update(third as ByteArray)
                            val signatureBytes = signature.sign()
                            val encodedSignature = TextCodecs.encode(codec, signatureBytes)
                            logger.verbose("NativeUserSigner: Successfully signed payload")
                            Result.success(encodedSignature)
                        } catch (signingError: Exception) {
                            logger.error("NativeUserSigner: Signing failed - ${signingError.message}")
                            Result.failure<String>(signingError)
                        }
                    },
                    onFailure = { error ->
                        logger.error("NativeUserSigner: Failed to get signer key - ${error.message}")
                        Result.failure<String>(error)
                    }
                )
            }

            // Case 2 ignores its argument and passes the three captured values straight to
            // apiClient.execute, returning whatever that gives.
            2 -> {
                (subject as ApiRequestRunner).apiClient.execute(
                    first as String,
                    second as String,
                    third as JsonRpcRequestBody
                )
            }

            3 -> {
                val linkFlow = first as OAuthFlow
                val tokens = argument as AuthSession
                // If validation fails, the failure is returned from invoke at once and linkAccount
                // is never called.
                val validation = linkFlow.validateRedirect(second as OAuthRedirect, third as String, tokens.accessToken)
                val linkData = validation.getOrElse { return Result.failure<Any?>(it) }
                linkFlow.logger.debug("OAuth redirect validated, completing account linking")
                // The validated provider, authorization code, code verifier and redirect URI are
                // copied into the link request in that order.
                linkFlow.authRepository.linkAccount(
                    OAuthLinkRequest(
                        linkData.provider,
                        linkData.authorizationCode,
                        linkData.codeVerifier,
                        linkData.redirectUri
                    )
                )
            }

            4 -> {
                val passkeyAuth = first as PasskeyModule
                val logger = passkeyAuth.logger
                val origin = second as String
                val tokens = argument as AuthSession
                logger.debug("PasskeyAuth: Generating link challenge")
                // There are three steps (options, credential, link), and any failure in the first
                // two returns from invoke early.
                val options = passkeyAuth.api.generatePasskeyLinkOptions(origin, tokens.accessToken)
                    .toResult()
                    .getOrElse {
                        logger.error("PasskeyAuth: Failed to generate link options - ${it.message}")
                        return Result.failure<Any?>(it)
                    }
                logger.debug("PasskeyAuth: Creating passkey credential for linking")
                // third may be null; the literal "linking" is passed along with the options.
                val credential = passkeyAuth.createCredential(options, third as String?, "linking")
                    .getOrElse { return Result.failure<Any?>(it) }
                logger.debug("PasskeyAuth: Linking credential to user account")
                // The link result is returned after its success or failure has been logged.
                passkeyAuth.repository.linkAccount(PasskeyLinkRequest(credential, origin))
                    .onSuccess { user -> logger.debug("PasskeyAuth: Link successful for user ${user.userId}") }
                    .onFailure { error -> logger.error("PasskeyAuth: Link failed - ${error.message}") }
            }

            5 -> {
                val enrollment = first as SmsMfaEnrollment
                val logger = enrollment.logger
                val tokens = argument as AuthSession
                // On success the API's value is dropped and Result.success(Unit) is returned; on
                // failure the error is logged and passed on.
                enrollment.mfaApi.sendEnrollmentCode(second as String, tokens.accessToken)
                    .toResult()
                    .fold(
                        onSuccess = {
                            logger.info("SMS MFA Enrollment: Code sent successfully")
                            Result.success(Unit)
                        },
                        onFailure = { error ->
                            logger.error("SMS MFA Enrollment: Failed to send code - ${error.message}")
                            Result.failure<Unit>(error)
                        }
                    )
            }

            6 -> {
                val enrollment = first as SmsMfaEnrollment
                val logger = enrollment.logger
                val tokens = argument as AuthSession
                // A failed verification returns early, so none of the refresh calls below run.
                enrollment.mfaApi.verifyEnrollment(second as String, third as String, tokens.accessToken)
                    .toResult()
                    .getOrElse {
                        logger.error("SMS MFA Enrollment: Failed - ${it.message}")
                        return Result.failure<Any?>(it)
                    }
                logger.info("SMS MFA Enrollment: Successfully enrolled")
                // These run only after verification succeeds, in this order; the result is
                // the current user only if refreshSession succeeds, otherwise its failure.
                enrollment.authRepository.refreshUser()
                enrollment.signerKeyStore.refresh()
                enrollment.authRepository.refreshSession().map { enrollment.authRepository.currentUser }
            }

            else -> {
                val method = first as String
                val call = subject as MethodResult
                // This code is used when toCode gives null for an exception caught below.
                val defaultErrorCode = "RPC_REQUEST_FAILED"
                try {
                    // No user means the error is sent, Unit is returned and no RPC is made.
                    val user = SdkHolder.instance.authManager.currentUser()
                    if (user == null) {
                        call.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                        return Unit
                    }
                    val address = third as String
                    // The address must match exactly as a string, so the same address written in
                    // different letter case gives WALLET_NOT_FOUND.
                    val wallet = user.ethereumWallets.firstOrNull { it.address == address }
                    if (wallet == null) {
                        call.sendError("WALLET_NOT_FOUND", "No Ethereum wallet found for the given address.", null)
                        return Unit
                    }
                    // The captured second value becomes the RPC parameter list, and method is the
                    // RPC method name.
                    val rpcResult = wallet.rpcProvider.rpcRequest(RpcRequest(method, second as List<*>))
                    val rpcError = rpcResult.exceptionOrNull()
                    if (rpcError == null) {
                        val response = rpcResult.getOrThrow()
                        // A successful reply is sent as a map with the keys "method" and "data".
                        call.sendSuccess(mapOf("method" to response.method, "data" to response.data))
                    } else {
                        // Errors are reported through call rather than thrown; when toCode
                        // gives null the default code is used.
                        call.sendError(rpcError.toCode() ?: "RPC_REQUEST_FAILED", rpcError.message, method)
                    }
                } catch (e: Exception) {
                    // Exceptions thrown anywhere in the try block, including failed casts, are
                    // reported through call together with the method name.
                    call.sendError(e.toCode() ?: defaultErrorCode, e.message, method)
                }
                // Every path in this branch finishes by returning Unit, whatever was sent through
                // call.
                Unit
            }
        }
    }
}

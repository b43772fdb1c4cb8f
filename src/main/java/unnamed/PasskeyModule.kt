/*
 * Runs passkey login, signup, link and unlink by passing JSON between the server API, the passkey
 * plugin and InternalAuthManager. login fetches assertion options, has the plugin return a
 * matching credential, decodes it and submits it with the options' challenge. signup fetches
 * registration options, builds a credential through createCredential and submits it. Every step in
 * both returns its failure as a Result at once, so no later step runs after a failed one. link and
 * unlink run inside repository.withSession and hand the work to coroutine objects given this
 * module and the session.
 */
package unnamed

import kotlinx.serialization.json.Json

open class PasskeyModule(
    internal val api: AuthApiClient,
    internal val repository: InternalAuthManager,
    private val client: AuthPlugin,
    internal val logger: Logger,
    private val config: LazyProvider,
    internal val tokenStore: RealMfaTokenRepository,
) {
    /**
     * coerceInputValues and ignoreUnknownKeys let plugin or server JSON decode despite extra
     * fields, or nulls for non-null fields that have defaults. encodeDefaults writes
     * default-valued fields into the encoded options, while explicitNulls = false leaves null
     * fields out.
     */
    private val json: Json = Json {
        coerceInputValues = true
        encodeDefaults = true
        explicitNulls = false
        ignoreUnknownKeys = true
    }

    @JvmName("login") // the plain JVM name its continuation (LoginContinuation) re-enters
    suspend fun login(domain: String): Result<EmbeddedWalletUser> {
        logger.info("PasskeyAuth: Generating login challenge")
        // toResult yields a Result, so an API failure takes the same early-return path as the
        // later steps.
        val optionsResult = api.fetchPasskeyOptions(domain = domain).toResult()
        val options = optionsResult.getOrElse { error ->
            logger.error("PasskeyAuth: Failed to generate login options - ${error.message}")
            return Result.failure(error)
        }

        logger.info("PasskeyAuth: Retrieving passkey credential")
        // The options go to the plugin as JSON text, and the plugin's credential comes back as
        // JSON text that is decoded below.
        val optionsJson = json.encode(AssertionOptions.serializer(), options)
        val credentials = client.fetchPasskey(optionsJson)
            .getOrElse { error ->
                logger.error("PasskeyAuth: Failed to retrieve passkey - ${error.message}")
                return Result.failure(error)
            }

        // runCatching turns malformed or unexpected credential JSON into a failed Result instead
        // of a thrown exception.
        val assertionResponse = runCatching { json.decodeFromString(AssertionResponse.serializer(), credentials) }
            .getOrElse { error ->
                logger.error("PasskeyAuth: Failed to parse passkey response - ${error.message}")
                return Result.failure(error)
            }

        logger.info("PasskeyAuth: Submitting credential to server")
        // The challenge is taken from the fetched options, so the server receives the challenge it
        // issued together with the signed assertion.
        val loginResult = repository.loginAndReturnUser(
            PasskeyLoginRequest(
                assertionResponse = assertionResponse,
                challenge = options.challenge,
                domain = domain
            )
        )

        // also returns the Result unchanged and only adds logging of the outcome.
        return loginResult.also { result ->
            result.onSuccess { user ->
                logger.info("PasskeyAuth: Login successful for user ${user.userId}")
            }.onFailure { error ->
                logger.error("PasskeyAuth: Login failed - ${error.message}")
            }
        }
    }

    /**
     * Mirrors login but creates a new credential. A non-null displayName becomes the user's
     * display name in the creation options.
     */
    suspend fun signup(relyingParty: String, displayName: String?): Result<EmbeddedWalletUser> {
        logger.info("PasskeyAuth: Generating signup challenge")
        val creationResult = api.requestDefaultRegistrationOptions(relyingParty).toResult()
        val creationOptions = creationResult.getOrElse { error ->
            logger.error("PasskeyAuth: Failed to generate signup options - ${error.message}")
            return Result.failure(error)
        }

        logger.info("PasskeyAuth: Creating passkey credential")
        val credentialResult = createCredential(
            options = creationOptions,
            displayName = displayName,
            operationName = "signup"
        )

        // No extra log is written here because createCredential already logs its own failures.
        val credential = credentialResult.getOrElse { error ->
            return Result.failure(error)
        }

        logger.info("PasskeyAuth: Submitting credential to server")
        logger.info("PasskeyAuth: Credential = ${credential.id}")
        val signupResult = repository.loginAndReturnUser(
            PasskeyRegisterRequest(
                credential = credential,
                relyingParty = relyingParty
            )
        )

        return signupResult.also { result ->
            result.onSuccess { user ->
                logger.info("PasskeyAuth: Signup successful for user ${user.userId}")
            }.onFailure { error ->
                logger.error("PasskeyAuth: Signup failed - ${error.message}")
            }
        }
    }

    /**
     * Runs under a fresh session and yields the current user once the passkey is unlinked.
     */
    suspend fun unlink(credentialId: String, removeAsMfa: Boolean): Result<EmbeddedWalletUser> {
        logger.debug("PasskeyAuth: Starting passkey unlink")
        // withSession supplies the session. Its access token is passed separately to run, and the
        // unlink coroutine also receives this module.
        return repository.withSession { session ->
            PasskeyUnlinkCoroutine(this, credentialId, removeAsMfa, session).run(session.accessToken)
        }
    }

    internal suspend fun createCredential(
        options: CredentialOptions,
        displayName: String? = null,
        operationName: String
    ): Result<PasskeyCredential> {
        // A given value replaces the display name of the options' user
        val finalOptions = if (displayName != null) {
            // For example, options whose user has displayName "a", given the argument "b", yield
            // options whose user has displayName "b". Every other field is copied unchanged.
            options.copy(user = options.user.copy(displayName = displayName))
        } else {
            options
        }

        val optionsJson = json.encode(CredentialOptions.serializer(), finalOptions)

        val credentialJson = client.createPasskey(optionsJson)
            .getOrElse { error ->
                logger.error("PasskeyAuth: Failed to create passkey for $operationName - ${error.message}")
                return Result.failure(error)
            }

        // The decoding Result is returned as it is, and a parse failure is logged first.
        return runCatching {
            json.decodeFromString(PasskeyCredential.serializer(), credentialJson)
        }.onFailure { error ->
            logger.error("PasskeyAuth: Failed to parse passkey response for $operationName - ${error.message}")
        }
    }

    /** Links another passkey, made for [relyingParty], to the signed-in user (AuthFlowCoroutine case 4). */
    @Suppress("UNCHECKED_CAST")
    suspend fun link(relyingParty: String, displayName: String?): Result<EmbeddedWalletUser> {
        logger.info("PasskeyAuth: Starting passkey link")
        // invoke's result is cast to the declared Result type, which is why unchecked-cast
        // warnings are suppressed on this method.
        return repository.withSession { session ->
            AuthFlowCoroutine(this, relyingParty, displayName, 4).invoke(session) as Result<EmbeddedWalletUser>
        }
    }
}

/** PasskeyModule under the name the object graph builds it by. */
class PasskeyAuth(
    api: AuthApiClient,
    repository: InternalAuthManager,
    client: AuthPlugin,
    logger: Logger,
    config: LazyProvider,
    tokenStore: RealMfaTokenRepository,
) : PasskeyModule(api, repository, client, logger, config, tokenStore)

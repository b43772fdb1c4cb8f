/*
 * Presents the signed-in user as a read-only view over the auth manager's current auth state, and
 * adds wallet creation, request signing and session refresh on top of it. Every property reads the
 * auth state's current value again on each access, so nothing is cached. Any state other than
 * SignedIn gives empty lists, an empty id or a null token. Wallet creation runs in a fixed order:
 * the wallet service creates the wallet, onEmbeddedWalletCreated refreshes the user, the new
 * wallet is found by address in the refreshed list, and a background wallet sync starts. Equality,
 * hashing and toString are all built from the same live views.
 */
package unnamed

import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer

/**
 * The three LazyProvider values are read through value and cast at each use. The concrete type
 * each one supplies therefore decides whether mfa and the signing methods work or throw
 * ClassCastException.
 */
class EmbeddedWalletUser internal constructor(
    private val userState: InternalAuthManager,
    private val ethereumConverter: EthereumWalletFactory,
    private val solanaConverter: SolanaWalletFactory,
    private val walletRepository: EmbeddedWalletService,
    walletMigration: WalletMigrationHelper,
    private val logger: Logger,
    private val embeddedWalletModule: LazyProvider,
    private val authorizationSigner: LazyProvider,
    private val requestEncoder: LazyProvider
) {

  /**
   * Any state other than SignedIn yields "", not null. Callers should test for empty
   * rather than null.
   */
  val userId: String
    get() =
        when (val sessionState = userState.authStore.authState.value) {
          is SignedIn -> sessionState.session.user.id
          else -> ""
        }

  /**
   * Returns the raw backend accounts of the current session in session order, or an empty list
   * outside SignedIn. linkedAccountList and both wallet properties start from this call.
   */
  val linkedAccounts: List<LinkedAccountBase>
    get() {
      // Read once into a local so that the smart cast to SignedIn below applies to the same value
      // whose accounts are returned.
      val authState = userState.authStore.authState.value

      return when (authState) {
        is SignedIn -> authState.session.user.linkedAccounts
        else -> emptyList()
      }
    }

  /**
   * Maps each raw account into its public info type, keeping input order. The list is rebuilt on
   * every access, and equals, hashCode and toString each rebuild it again.
   */
  val linkedAccountList: List<LinkedAccountInfo>
    get() {

      // A LinkedAccountBase kind without a mapping here is left out of the list, as are the
      // fallbacks for kinds the backend sends that the SDK does not know.
      return linkedAccounts
          .mapNotNull { linkedAccountBase: LinkedAccountBase ->
            when (linkedAccountBase) {
              is CustomAuth ->
                  CustomAuthInfo(
                      customUserId = linkedAccountBase.customUserId,
                      firstVerifiedAt = linkedAccountBase.firstVerifiedAt,
                      latestVerifiedAt = linkedAccountBase.latestVerifiedAt
                  )
              is EmbeddedEthereumWalletAccount ->
                  EthereumWalletInfo(
                      id = linkedAccountBase.id,
                      address = linkedAccountBase.address,
                      chainId = linkedAccountBase.chainId,
                      hdWalletIndex = linkedAccountBase.hdWalletIndex,
                      recoveryMethod = linkedAccountBase.recoveryMethod,
                      imported = linkedAccountBase.imported
                  )
              is EmbeddedSolanaWalletAccount ->
                  SolanaWalletInfo(
                      id = linkedAccountBase.id,
                      address = linkedAccountBase.address,
                      chainId = linkedAccountBase.chainId,
                      hdWalletIndex = linkedAccountBase.hdWalletIndex,
                      recoveryMethod = linkedAccountBase.recoveryMethod,
                      imported = linkedAccountBase.imported
                  )
              is ExternalWalletAccount ->
                  ExternalWalletInfo(
                      address = linkedAccountBase.address,
                      chainType = linkedAccountBase.chainType,
                      chainId = linkedAccountBase.chainId,
                      walletClientType = linkedAccountBase.walletClientType,
                      recoveryMethod = linkedAccountBase.recoveryMethod,
                      firstVerifiedAt = linkedAccountBase.firstVerifiedAt,
                      latestVerifiedAt = linkedAccountBase.latestVerifiedAt
                  )
              is SmsAccount -> SmsInfo(phoneNumber = linkedAccountBase.phoneNumber)
              is EmailAccount -> EmailInfo(address = linkedAccountBase.emailAddress)
              is GoogleOAuthAccount ->
                  GoogleOAuthInfo(
                      subject = linkedAccountBase.subject,
                      email = linkedAccountBase.email,
                      name = linkedAccountBase.name,
                      firstVerifiedAt = linkedAccountBase.firstVerifiedAt,
                      latestVerifiedAt = linkedAccountBase.latestVerifiedAt
                  )
              is TwitterOAuthAccount ->
                  TwitterOAuthInfo(
                      subject = linkedAccountBase.subject,
                      username = linkedAccountBase.username,
                      name = linkedAccountBase.name,
                      email = linkedAccountBase.email,
                      profilePictureUrl = linkedAccountBase.profilePictureUrl,
                      firstVerifiedAt = linkedAccountBase.firstVerifiedAt,
                      latestVerifiedAt = linkedAccountBase.latestVerifiedAt
                  )
              is DiscordOAuthAccount ->
                  DiscordOAuthInfo(
                      subject = linkedAccountBase.subject,
                      username = linkedAccountBase.username,
                      email = linkedAccountBase.email,
                      firstVerifiedAt = linkedAccountBase.firstVerifiedAt,
                      latestVerifiedAt = linkedAccountBase.latestVerifiedAt
                  )
              is TelegramAccount ->
                  TelegramInfo(
                      telegramUserId = linkedAccountBase.telegramUserId,
                      firstName = linkedAccountBase.firstName,
                      lastName = linkedAccountBase.lastName,
                      username = linkedAccountBase.username,
                      photoUrl = linkedAccountBase.photoUrl,
                      firstVerifiedAt = linkedAccountBase.firstVerifiedAt,
                      latestVerifiedAt = linkedAccountBase.latestVerifiedAt
                  )
              is PasskeyAccount ->
                  PasskeyAccountInfo(
                      credentialId = linkedAccountBase.credentialId,
                      authenticatorName = linkedAccountBase.authenticatorName,
                      createdWithBrowser = linkedAccountBase.createdWithBrowser,
                      createdWithOs = linkedAccountBase.createdWithOs,
                      createdWithDevice = linkedAccountBase.createdWithDevice,
                      publicKey = linkedAccountBase.publicKey,
                      enrolledInMfa = linkedAccountBase.enrolledInMfa,
                      verifiedAt = linkedAccountBase.verifiedAt,
                      firstVerifiedAt = linkedAccountBase.firstVerifiedAt,
                      latestVerifiedAt = linkedAccountBase.latestVerifiedAt
                  )
              // Kinds the SDK does not map (FallbackLinkedAccount among them) are left out.
              else -> null
            }
          }
    }

  /**
   * Casts the lazily provided module value. If that value is not an MfaUseCases, this access
   * throws ClassCastException.
   */
  val mfa: MfaUseCases
    get() = embeddedWalletModule.value as MfaUseCases

  /**
   * Turns each embedded Ethereum account into a wallet through the factory, using the wallet
   * config found among the same linked accounts.
   */
  val ethereumWallets: List<EthereumAccount>
    get() {
      // Without a wallet config among the linked accounts no wallet can be built, so the result is
      // empty even when Ethereum wallet accounts exist.
      val authenticatedUserConfig = linkedAccounts.findWalletConfig() ?: return emptyList()
      // linkedAccounts is read a second time here, so the config and the wallet list come from two
      // separate reads of the auth state.
      return linkedAccounts
          .embeddedEthereumWallets()
          .map {
            ethereumConverter.walletFactory(
                it.toWalletData(authenticatedUserConfig)
            )
          }
    }

  /**
   * Lists the session's MFA methods in order and drops any kind other than SMS, TOTP and passkey.
   * Outside SignedIn the list is empty.
   */
  val mfaMethods: List<MfaInfo>
    get() {

      val authState = userState.authStore.authState.value

      val authMethods: List<MfaMethod> =
          when (authState) {
            is SignedIn -> authState.session.user.mfaMethods
            else -> emptyList()
          }

      return authMethods
          .mapNotNull { authMethod: MfaMethod ->
            when (authMethod) {
              is SmsMfaMarker -> SmsMfaInfo(verifiedAt = authMethod.verifiedAt)
              is TotpVerification -> TotpMfaInfo(verifiedAt = authMethod.verifiedAt)
              is PasskeyRecord -> PasskeyMfaInfo(verifiedAt = authMethod.verifiedAt)
              else -> null
            }
          }
    }

  /**
   * Follows the same pattern as ethereumWallets, except that the Solana factory also receives the
   * config alongside each wallet's data.
   */
  val solanaWallets: List<SolanaWallet>
    get() {
      val authenticatedUserConfig = linkedAccounts.findWalletConfig() ?: return emptyList()
      return linkedAccounts
          .embeddedSolanaWallets()
          .map { solanaConverter.walletFactory(it.toWalletData(authenticatedUserConfig), authenticatedUserConfig) }
    }

  /**
   * Holds the raw token of the current session, or null outside SignedIn. toString shows only a
   * shortened form of it.
   */
  val identityToken: String?
    get() =
        when (val sessionState = userState.authStore.authState.value) {
          is SignedIn -> sessionState.session.identityToken
          else -> null
        }

  /**
   * Combines the same three views that equals compares, so equal users hash alike. Each view is
   * recomputed from the live auth state, so one instance's hash changes when its session or
   * accounts change.
   */
  override fun hashCode(): Int {
    // For example, with hashes a, b and c for the three views the result is 31*(31*a + b) + c,
    // computed in Int arithmetic that wraps on overflow.
    var result = userId.hashCode()
    result = 31 * result + linkedAccountList.hashCode()
    result = 31 * result + mfaMethods.hashCode()
    return result
  }

  /**
   * Two instances are equal when their id, mapped linked accounts and MFA methods match, whatever
   * dependencies they hold. Wallets and the identity token are not compared. Two users that are
   * both outside SignedIn compare equal, since each side gives an empty id and empty lists.
   */
  override fun equals(other: Any?): Boolean =
      when {
        other !is EmbeddedWalletUser -> false
        else -> {
          userId == other.userId &&
              linkedAccountList == other.linkedAccountList &&
              mfaMethods == other.mfaMethods
        }
      }

  /**
   * A failure from the service is returned unchanged. On success the new address goes to
   * onEmbeddedWalletCreated with a loader lambda rather than a list, so ethereumWallets is read
   * only after the user refresh and can include the new wallet.
   */
  suspend fun createEthereumWallet(allowAdditional: Boolean): Result<WalletAccount> {
    val walletAddress =
        walletRepository.createEthereumWallet(allowAdditional).getOrElse {
          // This return inside getOrElse leaves createEthereumWallet itself, so no step after
          // creation runs on failure.
          return Result.failure(it)
        }

    return onEmbeddedWalletCreated(walletAddress) { ethereumWallets }
  }

  /**
   * Mirrors createEthereumWallet, but looks the new address up among solanaWallets after the
   * refresh.
   */
  suspend fun createSolanaWallet(allowAdditional: Boolean): Result<WalletAccount> {
    val walletAddress =
        walletRepository.createSolanaWallet(allowAdditional).getOrElse {
          return Result.failure(it)
        }

    return onEmbeddedWalletCreated(walletAddress) { solanaWallets }
  }

  /**
   * Encodes the request with the given serializer, then signs the encoded output. An encoding
   * failure is returned before the signer is touched.
   */
  suspend fun <T> generateAuthorizationSignature(request: HttpRequest<T>, serializer: KSerializer<HttpRequest<T>>): Result<Any?> {
    // Both providers are cast at call time, so a provider holding another type throws
    // ClassCastException instead of returning a failure.
    val serializedRequest =
        (requestEncoder.value as CanonicalJsonEncoder).encode(serializer, request).getOrElse {
          return Result.failure(it)
        }

    // The result of sign is returned directly, so its failures are not wrapped.
    return (authorizationSigner.value as MessageChannel).sign(
        serializedRequest
    )
  }

  /**
   * This uses the same channel as generateAuthorizationSignature, so both share whatever state
   * that channel keeps.
   */
  suspend fun generateAuthorizationSignatureFromBytes(payload: ByteArray): Result<Any?> {
    return (authorizationSigner.value as MessageChannel).sign(payload)
  }

  /**
   * Runs after the backend has created a wallet. It refreshes the user so the auth state carries
   * the new account, finds that account by address, then starts a wallet sync.
   * existingWalletsLoader decides which chain's list is searched.
   */
  suspend fun onEmbeddedWalletCreated(
      walletAddress: String,
      existingWalletsLoader: () -> List<WalletAccount>
  ): Result<WalletAccount> {
    // Logs the address at debug level first, so it is logged even if the refresh below fails.
    logger.debug("New embedded wallet created. Wallet address: $walletAddress")

    // Must come before existingWalletsLoader runs. Without the refresh the wallet lists are built
    // from state that predates the new wallet, and the lookup finds nothing.
    userState.refreshUser().getOrElse {
      return Result.failure(it)
    }

    // Matching uses exact String equality, so an address that differs in letter case is not found.
    // No match yields a WalletError with shouldRetry set to false.
    val wallet =
        existingWalletsLoader()
            .firstOrNull { it.address == walletAddress }
            ?: return Result.failure(
                WalletError(
                    message = "Failed to create embedded wallet.",
                    shouldRetry = false,
                )
            )

    // Only sync wallet state in the background while a user is signed in
    if (walletRepository.session.authStore.authState.value is SignedIn) {
      // The signed-in check reads the auth state through the wallet service's session, not through
      // userState.
      val walletSync = walletRepository.walletSync
      // launch does not wait. The sync runs in walletSync's own scope, its outcome does not affect
      // the result, and the success below can return before it finishes.
      walletSync.scope.launch { walletSync.refreshWallets() }
    }

    return Result.success(wallet)
  }

  /**
   * Delegates directly, so any result or failure from the auth manager passes through unchanged.
   */
  suspend fun fetchUser(): Result<Any?> {
    return userState.fetchUser()
  }

  /**
   * On success keeps only the access token of the refreshed session; a failure passes through map
   * untouched.
   */
  suspend fun refreshSession(): Result<Any?> {
    val sessionUpdated = userState.refreshSession()

    return sessionUpdated.map { it.accessToken }
  }

  /**
   * map with an empty lambda turns any successful value into Unit, so callers learn only whether
   * the refresh worked; failures pass through.
   */
  suspend fun refreshLinkedAccounts(): Result<Unit> {
    val accountsUpdated = userState.refreshLinkedAccounts()

    return accountsUpdated.map { }
  }

  /**
   * Builds a multi-line description from linkedAccountList and mfaMethods. Each list is mapped to
   * strings and interpolated as a List, so its entries appear inside brackets, separated by
   * commas. Both when blocks are used as values with no else branch, so a new LinkedAccountInfo or
   * MfaInfo subtype needs its own branch here.
   */
  override fun toString(): String {
    // trimIndent runs on the finished string, after interpolation. Any non-empty list contributes
    // an entry's closing parenthesis at column 0, so the common indent becomes zero and the outer
    // lines keep their spaces; with both lists empty, four spaces are stripped. A 40-character
    // token shows as its first 10 characters plus "...", and a null token shows as None. Instance
    // uses Any.toString, which prints this class's overridden hashCode in hex.
    return """
    PrivyUser(
      ID: '$userId',

      Linked Accounts:
      ${
            linkedAccountList.map { element: LinkedAccountInfo ->
              when (element) {
                is PasskeyAccountInfo -> {
                  """

        Passkey(
          Credential ID: ${element.credentialId}
          Authenticator Name: ${element.authenticatorName ?: "N/A"}
          Created With Browser: ${element.createdWithBrowser ?: "N/A"}
          Created With OS: ${element.createdWithOs ?: "N/A"}
          Created With Device: ${element.createdWithDevice ?: "N/A"}
          Public Key: ${element.publicKey ?: "N/A"}
          Enrolled In MFA: ${element.enrolledInMfa}
          Verified At: ${element.verifiedAt}
          First Verified At: ${element.firstVerifiedAt ?: "N/A"}
          Latest Verified At: ${element.latestVerifiedAt ?: "N/A"}
        )

      """
                        .trimIndent()
                }
                is CustomAuthInfo -> {
                  """
        
        CustomAuth(
          User id: ${element.customUserId} 
        )
         
      """
                        .trimIndent()
                }
                is EthereumWalletInfo -> {
                  """
        
        EthereumWallet(
          id=${element.id},
          address=${element.address},
          hdWalletIndex=${element.hdWalletIndex},
          chainId=${element.chainId},
          recoveryMethod=${element.recoveryMethod},
          imported=${element.imported}
        )
        
      """
                        .trimIndent()
                }
                is SolanaWalletInfo -> {
                  """
        
        SolanaWallet(
          id=${element.id},
          address=${element.address},
          hdWalletIndex=${element.hdWalletIndex},
          chainId=${element.chainId},
          recoveryMethod=${element.recoveryMethod},
          imported=${element.imported}
        )
        
      """
                        .trimIndent()
                }
                is ExternalWalletInfo -> {
                  """
        
        ExternalWallet(
          address=${element.address},
          chainId=${element.chainId},
          chainType=${element.chainType.name},
          recoveryMethod=${element.recoveryMethod}
        )
        
      """
                        .trimIndent()
                }
                is GoogleOAuthInfo -> {
                  """
        
        GoogleOAuth(
          Subject: ${element.subject}
          Email: ${element.email}
          Name: ${element.name ?: "N/A"}
          First Verified At: ${element.firstVerifiedAt}
          Latest Verified At: ${element.latestVerifiedAt}
        )
         
      """
                        .trimIndent()
                }
                is TwitterOAuthInfo -> {
                  """
        
        TwitterOAuth(
          Subject: ${element.subject}
          Username: ${element.username}
          Name: ${element.name ?: "N/A"}
          Email: ${element.email ?: "N/A"}
          Profile Picture URL: ${element.profilePictureUrl ?: "N/A"}
          First Verified At: ${element.firstVerifiedAt}
          Latest Verified At: ${element.latestVerifiedAt}
        )
         
      """
                        .trimIndent()
                }
                is DiscordOAuthInfo -> {
                  """
        
        DiscordOAuth(
          Subject: ${element.subject}
          Username: ${element.username}
          Email: ${element.email ?: "N/A"}
          First Verified At: ${element.firstVerifiedAt}
          Latest Verified At: ${element.latestVerifiedAt}
        )
         
      """
                        .trimIndent()
                }
                is EmailInfo -> {
                  """
        
        Email(
          address: ${element.address} 
        )
         
      """
                        .trimIndent()
                }
                is SmsInfo -> {
                  """

        SMS(
          phoneNumber: ${element.phoneNumber},
        )

      """
                        .trimIndent()
                }
                is TelegramInfo -> {
                  """

        Telegram(
          Telegram User ID: ${element.telegramUserId}
          First Name: ${element.firstName ?: "N/A"}
          Username: ${element.username ?: "N/A"}
          First Verified At: ${element.firstVerifiedAt ?: "N/A"}
          Latest Verified At: ${element.latestVerifiedAt ?: "N/A"}
        )

      """
                        .trimIndent()
                }
              }
            }
          },

      MFA Methods:
      ${
            mfaMethods.map { element: MfaInfo ->
              when (element) {
                is PasskeyMfaInfo -> {
                  """

        Passkey MFA(
          Verified At: ${element.verifiedAt}
        )

      """
                        .trimIndent()
                }
                is SmsMfaInfo -> {
                  """

        SMS MFA(
          Verified At: ${element.verifiedAt}
        )

      """
                        .trimIndent()
                }
                is TotpMfaInfo -> {
                  """

        TOTP MFA(
          Verified At: ${element.verifiedAt}
        )

      """
                        .trimIndent()
                }
              }
            }
          },

      Instance: ${super.toString()},

      Identity Token: ${identityToken?.take(10)?.plus("...") ?: "None"}
    )
    """
        .trimIndent()
  }
}

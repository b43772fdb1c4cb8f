package unnamed

import kotlin.coroutines.Continuation
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

// Linking a wallet by Sign-In With Ethereum or Solana: FilePickerCoroutine bodies 4 and 5.

/**
 * One link step for InternalAuthManager.runWithFreshSession: SignInLambda(factory, message, signature,
 * params, options, null, 4) links an Ethereum wallet ([params] EthereumSignInParams), case 5 a
 * Solana wallet ([params] SolanaSignInParams). It answers the link's Result, the updated user; the
 * link call takes its own fresh session, so the access token it is given is not needed.
 */
internal class SignInLambda(
    factory: SignInMessageFactory,
    message: String,
    signature: String,
    params: Any?,
    options: RequestOptions?,
    completion: Continuation<Any?>?,
    case: Int,
) : suspend (String) -> Result<EmbeddedWalletUser> {
    private val body = FilePickerCoroutine(factory, message, signature, params, options, completion, case)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(accessToken: String): Result<EmbeddedWalletUser> =
        (body as suspend (Any?) -> Any?).invoke(accessToken) as Result<EmbeddedWalletUser>
}

/** The link requests: the signed message goes to the chain's link route. */
fun siweLinkRequest(body: EthereumAuthBody): LinkAccountRequest =
    LinkAccountRequest("siwe/link", Json.encodeToJsonElement(body).jsonObject)

fun siwsLinkRequest(body: SolanaAuthBody): LinkAccountRequest =
    LinkAccountRequest("siws/link", Json.encodeToJsonElement(body).jsonObject)

/** Links the account to the signed-in user, with the state machine's continuation last. */
internal fun InternalAuthManager.send(request: LinkAccountRequest, continuation: Continuation<*>): Any? =
    suspendCall(continuation) { linkAccount(request) }

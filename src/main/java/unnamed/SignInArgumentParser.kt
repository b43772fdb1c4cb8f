package unnamed

/**
 * What a Sign-In With Ethereum message is built from.
 */
data class EthereumSignInParams(val domain: String, val address: String, val uri: String, val chainId: String)

/**
 * What a Sign-In With Solana message is built from.
 */
data class SolanaSignInParams(val domain: String, val address: String, val uri: String)

/**
 * The wallet the user signed with: its client type ([walletClientType]) and connector ([connectorType]), both optional.
 */
data class RequestOptions(val walletClientType: String?, val connectorType: String?)

/**
 * Reads the sign-in arguments Dart sends; a missing required one throws with its name.
 */
object SignInArgumentParser {
    @JvmStatic
    fun parseSiweParams(arguments: Map<String, Any?>): EthereumSignInParams =
        EthereumSignInParams(
            domain = required(arguments, "domain"),
            address = required(arguments, "address"),
            uri = required(arguments, "uri"),
            chainId = arguments["chainId"]?.toString() ?: throw IllegalArgumentException("chainId is required"),
        )

    @JvmStatic
    fun parseSiwsParams(arguments: Map<String, Any?>): SolanaSignInParams =
        SolanaSignInParams(
            domain = required(arguments, "domain"),
            address = required(arguments, "address"),
            uri = required(arguments, "uri"),
        )

    @JvmStatic
    fun parseRequestOptions(arguments: Map<String, Any?>): RequestOptions =
        RequestOptions(walletClientType = arguments["walletClientType"] as String?, connectorType = arguments["connectorType"] as String?)

    private fun required(arguments: Map<String, Any?>, key: String): String =
        (arguments[key] as String?)?.takeIf { it.isNotEmpty() } ?: throw IllegalArgumentException("$key is required")
}

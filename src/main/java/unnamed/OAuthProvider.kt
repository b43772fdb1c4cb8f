/*
 * Each constant's wireName is the string sent as the provider field in OAuth request bodies.
 */
package unnamed

/**
 * The OAuth providers a user can log in with or link; Dart names them in lower case
 * (WalletMethodRouter.toOAuthProvider).
 */
enum class OAuthProvider(val wireName: String) {
    Google("google"),
    Apple("apple"),
    Twitter("twitter"),
    Discord("discord"),
}

/*
 * Models each kind of account a user can have linked, and each enrolled second factor, as
 * immutable data classes. Every account class flattens itself with toMap into a string-keyed map.
 * Its "type" entry tells the receiver which kind of account it is, and the class's own fields
 * follow under their property names. Nullable fields stay in the map with null values rather than
 * being dropped. MfaInfo builds its map in one place from its subclass and the shared verifiedAt,
 * and because the hierarchy is sealed its when needs no else branch.
 */
package unnamed

/**
 * A linked account as the user object shows it to the app; [toMap] is its form on the channel.
 */
sealed class LinkedAccountInfo {
    /**
     * Each subclass puts a distinct "type" string in its map. Renaming a key or a type string
     * changes what the channel carries.
     */
    abstract fun toMap(): Map<String, Any?>
}

/**
 * Verification times are nullable Ints. A null one still appears under its key, with a null value.
 */
data class CustomAuthInfo(val customUserId: String, val firstVerifiedAt: Int?, val latestVerifiedAt: Int?) : LinkedAccountInfo() {
    override fun toMap() =
        mapOf("type" to "custom_auth", "customUserId" to customUserId, "firstVerifiedAt" to firstVerifiedAt, "latestVerifiedAt" to latestVerifiedAt)
}

data class EthereumWalletInfo(
    val id: String?,
    val address: String,
    val chainId: String,
    val hdWalletIndex: Int,
    val recoveryMethod: String?,
    val imported: Boolean,
) : LinkedAccountInfo() {
    /**
     * The Ethereum and Solana maps use the same keys and differ only in the "type" value,
     * "ethereum_wallet" versus "solana_wallet".
     */
    override fun toMap() =
        mapOf(
            "type" to "ethereum_wallet", "id" to id, "address" to address, "chainId" to chainId,
            "hdWalletIndex" to hdWalletIndex, "recoveryMethod" to recoveryMethod, "imported" to imported,
        )
}

data class SolanaWalletInfo(
    val id: String?,
    val address: String,
    val chainId: String,
    val hdWalletIndex: Int,
    val recoveryMethod: String?,
    val imported: Boolean,
) : LinkedAccountInfo() {
    override fun toMap() =
        mapOf(
            "type" to "solana_wallet", "id" to id, "address" to address, "chainId" to chainId,
            "hdWalletIndex" to hdWalletIndex, "recoveryMethod" to recoveryMethod, "imported" to imported,
        )
}

data class ExternalWalletInfo(
    val address: String,
    val chainType: ChainType,
    val chainId: String?,
    val walletClientType: String?,
    val recoveryMethod: String?,
    val firstVerifiedAt: Int?,
    val latestVerifiedAt: Int?,
) : LinkedAccountInfo() {
    /**
     * chainType goes out as its constant's name in lower case, so a constant named SOLANA is sent
     * as "solana". Renaming a constant therefore changes the channel value.
     */
    override fun toMap() =
        mapOf(
            "type" to "external_wallet", "address" to address, "chainType" to chainType.name.lowercase(), "chainId" to chainId,
            "walletClientType" to walletClientType, "recoveryMethod" to recoveryMethod,
            "firstVerifiedAt" to firstVerifiedAt, "latestVerifiedAt" to latestVerifiedAt,
        )
}

data class SmsInfo(val phoneNumber: String) : LinkedAccountInfo() {
    /**
     * The type string is "phone", not "sms", even though the class is SmsInfo.
     */
    override fun toMap() = mapOf("type" to "phone", "phoneNumber" to phoneNumber)
}

data class EmailInfo(val address: String) : LinkedAccountInfo() {
    override fun toMap() = mapOf("type" to "email", "address" to address)
}

data class GoogleOAuthInfo(
    val subject: String,
    val email: String,
    val name: String?,
    val firstVerifiedAt: Int?,
    val latestVerifiedAt: Int?,
) : LinkedAccountInfo() {
    override fun toMap() =
        mapOf(
            "type" to "google_oauth", "subject" to subject, "email" to email, "name" to name,
            "firstVerifiedAt" to firstVerifiedAt, "latestVerifiedAt" to latestVerifiedAt,
        )
}

data class TwitterOAuthInfo(
    val subject: String,
    val username: String,
    val name: String?,
    val email: String?,
    val profilePictureUrl: String?,
    val firstVerifiedAt: Int?,
    val latestVerifiedAt: Int?,
) : LinkedAccountInfo() {
    override fun toMap() =
        mapOf(
            "type" to "twitter_oauth", "subject" to subject, "username" to username, "name" to name, "email" to email,
            "profilePictureUrl" to profilePictureUrl, "firstVerifiedAt" to firstVerifiedAt, "latestVerifiedAt" to latestVerifiedAt,
        )
}

data class DiscordOAuthInfo(
    val subject: String,
    val username: String,
    val email: String?,
    val firstVerifiedAt: Int?,
    val latestVerifiedAt: Int?,
) : LinkedAccountInfo() {
    override fun toMap() =
        mapOf(
            "type" to "discord_oauth", "subject" to subject, "username" to username, "email" to email,
            "firstVerifiedAt" to firstVerifiedAt, "latestVerifiedAt" to latestVerifiedAt,
        )
}

data class TelegramInfo(
    val telegramUserId: String,
    val firstName: String?,
    val lastName: String?,
    val username: String?,
    val photoUrl: String?,
    val firstVerifiedAt: Int?,
    val latestVerifiedAt: Int?,
) : LinkedAccountInfo() {
    override fun toMap() =
        mapOf(
            "type" to "telegram", "telegramUserId" to telegramUserId, "firstName" to firstName, "lastName" to lastName,
            "username" to username, "photoUrl" to photoUrl, "firstVerifiedAt" to firstVerifiedAt, "latestVerifiedAt" to latestVerifiedAt,
        )
}

data class PasskeyAccountInfo(
    val credentialId: String,
    val authenticatorName: String?,
    val createdWithBrowser: String?,
    val createdWithOs: String?,
    val createdWithDevice: String?,
    val publicKey: String?,
    val enrolledInMfa: Boolean,
    val verifiedAt: Int?,
    val firstVerifiedAt: Int?,
    val latestVerifiedAt: Int?,
) : LinkedAccountInfo() {
    /**
     * enrolledInMfa is a plain Boolean and is always present. verifiedAt sits alongside the first
     * and latest times as its own entry.
     */
    override fun toMap() =
        mapOf(
            "type" to "passkey", "credentialId" to credentialId, "authenticatorName" to authenticatorName,
            "createdWithBrowser" to createdWithBrowser, "createdWithOs" to createdWithOs, "createdWithDevice" to createdWithDevice,
            "publicKey" to publicKey, "enrolledInMfa" to enrolledInMfa, "verifiedAt" to verifiedAt,
            "firstVerifiedAt" to firstVerifiedAt, "latestVerifiedAt" to latestVerifiedAt,
        )
}

/**
 * An enrolled second factor as the user object shows it.
 */
sealed class MfaInfo {
    /**
     * A Long, unlike the Int timestamps of the linked accounts, so the map carries a Long here.
     */
    abstract val verifiedAt: Long

    /**
     * The when covers the three sealed subclasses, so a new MfaInfo subclass will not compile
     * until it gets a type string. For example, TotpMfaInfo(5) maps to {type=totp, verifiedAt=5}.
     */
    fun toMap(): Map<String, Any?> =
        mapOf(
            "type" to
                when (this) {
                    is SmsMfaInfo -> "sms"
                    is TotpMfaInfo -> "totp"
                    is PasskeyMfaInfo -> "passkey"
                },
            "verifiedAt" to verifiedAt,
        )
}

/**
 * The three factor classes hold only the verification time; which factor it is comes from the
 * class itself.
 */
data class SmsMfaInfo(override val verifiedAt: Long) : MfaInfo()

data class TotpMfaInfo(override val verifiedAt: Long) : MfaInfo()

data class PasskeyMfaInfo(override val verifiedAt: Long) : MfaInfo()

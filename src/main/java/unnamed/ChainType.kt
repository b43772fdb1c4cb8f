/*
 * Wallet chain kinds, with the lowercase names they take in serialized JSON.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The chains the SDK keeps wallets on.
 */
@Serializable
enum class ChainType {
    @SerialName("ethereum")
    Ethereum,

    @SerialName("solana")
    Solana,
}

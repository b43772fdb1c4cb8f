package backend

import chain.EthCrypto
import chain.SolanaCrypto
import java.math.BigInteger
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Sign-In With Ethereum and with Solana on the backend stand-in: a nonce per address; the signed
 * message must name the address and carry its nonce, and the signature must verify (Ethereum:
 * personal_sign recovery; Solana: Ed25519 over the message). Logins make or find the user with a
 * linked wallet; link and unlink change the signed-in user's wallets.
 */
fun registerSignInRoutes(backend: AuthBackend) {
    // Nonces are held only in this in-memory map, keyed by lowercased address, and vanish when the
    // process ends.
    val nonces = ConcurrentHashMap<String, String>()
    for (chain in listOf("siwe", "siws")) {
        val type = "external_wallet"
        backend.route("POST $chain/init") { call ->
            val nonce = backend.randomToken().take(16)
            nonces[call.body.getString("address").lowercase()] = nonce
            JSONObject().put("nonce", nonce)
        }
        fun verified(body: JSONObject): String {
            val address = body.getString("wallet_address")
            val message = body.getString("message")
            val nonce = nonces.remove(address.lowercase())
            if (nonce == null || !message.contains("Nonce: $nonce") || !message.contains(address)) {
                throw AuthBackend.ApiError(400, "invalid_message", "The message does not carry this address's nonce")
            }
            val ok = if (chain == "siwe") ethereumSigner(message, body.getString("signature")).equals(address, ignoreCase = true)
            else solanaVerifies(address, message, body.getString("signature"))
            if (!ok) throw AuthBackend.ApiError(401, "invalid_signature", "The signature does not verify for $address")
            return address
        }
        fun wallet(body: JSONObject, address: String): JSONObject =
            AuthBackend.account(type).put("address", address).put("chain_type", if (chain == "siwe") "ethereum" else "solana").put("chain_id", body.optString("chain_id", if (chain == "siwe") "eip155:1" else "solana:mainnet"))
                .put("wallet_client_type", body.optString("wallet_client_type", "unknown")).put("embedded", false)
        backend.route("POST $chain/authenticate") { call ->
            val address = verified(call.body)
            val user = backend.findUser(type, "address", address)
                ?: backend.findOrCreateUser(type, "address", address).also { backend.replaceFirstAccount(it, wallet(call.body, address)) }
            backend.session(user, chain)
        }
        backend.route("POST $chain/link") { call ->
            val user = backend.users.getValue(backend.userOf(call))
            val address = verified(call.body)
            if (backend.findUser(type, "address", address) != null) throw AuthBackend.ApiError(400, "account_already_linked", "$address is already linked")
            backend.link(user, wallet(call.body, address))
            user
        }
        backend.route("POST $chain/unlink") { call ->
            val user = backend.users.getValue(backend.userOf(call))
            backend.unlink(user, type, "address", call.body.getString("address"))
            user
        }
    }
}

/** The address whose key made [signature] (65-byte hex r||s||v) over the personal_sign hash of [message]. */
private fun ethereumSigner(message: String, signature: String): String {
    val bytes = EthCrypto.unhex(signature)
    if (bytes.size != 65) return ""
    val v = bytes[64].toInt() and 0xff
    val key = EthCrypto.recover(
        EthCrypto.personalMessageHash(message.toByteArray()),
        BigInteger(1, bytes.copyOfRange(0, 32)),
        BigInteger(1, bytes.copyOfRange(32, 64)),
        if (v >= 27) v - 27 else v,
    ) ?: return ""
    return EthCrypto.address(key)
}

/** Whether [signature] (base64 or base58) is [address]'s Ed25519 signature of [message]. */
private fun solanaVerifies(address: String, message: String, signature: String): Boolean {
    val sig = runCatching { Base64.getDecoder().decode(signature) }.getOrNull()?.takeIf { it.size == 64 }
        ?: runCatching { unnamed.Base58Codec.decode(signature) }.getOrNull() ?: return false
    val key = runCatching { unnamed.Base58Codec.decode(address) }.getOrNull()?.takeIf { it.size == 32 } ?: return false
    return SolanaCrypto.verify(key, message.toByteArray(), sig)
}

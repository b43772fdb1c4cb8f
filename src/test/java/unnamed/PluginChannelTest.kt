package unnamed

import authenticator.ShadowCredentialManager
import backend.AuthBackend
import backend.totpCode
import chain.EthCrypto
import chain.SolanaCrypto
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import example.ExampleHost
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import walletpage.ShadowWalletWebView

/**
 * The plugin as Flutter drives it: calls travel over the stand-in engine's channels to
 * WalletFlutterPlugin, through the router and the SDK, to the stand-in backend and back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWalletWebView::class, ShadowCredentialManager::class])
class PluginChannelTest {
    private val host = ExampleHost()
    /**
     * True once a test leaves the plugin attached; tests that detach it themselves keep it false,
     * so teardown then stops only the backend.
     */
    private var attached = false

    @After
    fun stop() {
        if (attached) host.stop() else host.backend.stop()
    }

    /**
     * The wallet mode is set on the backend before initialize, so the SDK starts under it;
     * initialize and awaitReady must both succeed before a test goes on.
     */
    private fun start(walletMode: String? = null) {
        host.start()
        attached = true
        walletMode?.let { host.backend.embeddedWalletMode = it }
        ok("initialize {\"appId\":\"${ExampleHost.APP_ID}\",\"clientId\":\"client-1\"}")
        ok("awaitReady {}")
    }

    /** The reply's value; fails unless the call succeeded. */
    private fun ok(line: String): String {
        val reply = host.handle(line)
        // The line and the whole reply form the assertion message, so a failed call shows its
        // error code.
        assertTrue("$line -> $reply", reply.startsWith("ok "))
        return reply.removePrefix("ok ")
    }

    private fun user(line: String) = JSONObject(ok(line))

    /** The reply's string value. */
    private fun text(line: String) = JSONObject("{\"s\":${ok(line)}}").getString("s")

    private fun accounts(user: JSONObject) = user.getJSONArray("linkedAccounts").toString()

    /**
     * The first part of the pair the backend recorded for that email or phone number; getValue
     * throws if nothing was sent there.
     */
    private fun code(address: String) = host.backend.codes.getValue(address).first

    private fun customTokenLogin(subject: String): JSONObject {
        // The @ line goes to the host, not the plugin channel; the login that follows takes no
        // arguments, and the resulting account carries that subject as its customUserId.
        host.handle("@customToken $subject")
        return user("loginWithCustomAccessToken {}")
    }

    @Test
    fun attachRegistersBothChannelsAndDetachUnhooksThem() {
        host.start()
        // Both channels exist as soon as the host starts, before any initialize call; a method the
        // plugin doesn't know answers not implemented rather than an error.
        assertTrue(host.messenger.hasHandler(ExampleHost.METHODS))
        assertTrue(host.messenger.hasHandler(ExampleHost.EVENTS))
        assertEquals("ok null", host.handle("setPubDevVersion {\"version\":\"1.2.3\"}"))
        assertEquals("not implemented", host.handle("noSuchMethod {}"))
        // Detaching removes both handlers; attached stays false, so teardown stops only the
        // backend.
        host.detach()
        assertFalse(host.messenger.hasHandler(ExampleHost.METHODS))
        assertFalse(host.messenger.hasHandler(ExampleHost.EVENTS))
    }

    @Test
    fun missingArgumentsAreRefusedBeforeAnyRequest() {
        start()
        assertEquals("error INVALID_ARGUMENT: Email is required", host.handle("emailSendCode {}"))
        assertEquals("error INVALID_ARGUMENT: OTP code is required", host.handle("emailLoginWithCode {\"email\":\"ada@example.com\"}"))
        assertEquals("error INVALID_ARGUMENT: Phone number is required", host.handle("smsSendCode {}"))
        // No code was recorded, so each refusal happened before any request reached the backend.
        assertTrue(host.backend.codes.isEmpty())
    }

    @Test
    fun customTokenSessionFromLoginToLogout() {
        start()
        // Before any login the state is unauthenticated; the login then pushes an authenticated
        // event.
        assertEquals("{\"status\":\"unauthenticated\"}", ok("getAuthState {}"))
        val user = customTokenLogin("alice")
        assertTrue(accounts(user).contains("\"customUserId\":\"alice\""))
        assertTrue(host.events.last().startsWith("event {\"status\":\"authenticated\""))
        assertEquals(user.getString("id"), user("getUser {}").getString("id"))
        assertEquals(user.getString("id"), user("refreshUser {}").getString("id"))
        assertTrue(ok("getAccessToken {}").startsWith("\"ey"))
        assertEquals("null", ok("onNetworkRestored {}"))
        // A second logout also answers true, and afterwards getUser fails with USER_NOT_FOUND.
        assertEquals("true", ok("logout {}"))
        assertEquals("event {\"status\":\"unauthenticated\"}", host.events.last())
        assertEquals("true", ok("logout {}"))
        assertEquals("error USER_NOT_FOUND: User is not authenticated", host.handle("getUser {}"))
    }

    @Test
    fun sessionRules() {
        start()
        // With a zero lifetime every access token is already expired when issued, so each
        // getAccessToken has to refresh and gets a different token.
        host.backend.accessTokenSeconds = 0
        ok("emailSendCode {\"email\":\"bob@example.com\"}")
        val id = user("emailLoginWithCode {\"email\":\"bob@example.com\",\"code\":\"${code("bob@example.com")}\"}").getString("id")
        // An expired access token is refreshed before it is handed out.
        assertNotEquals(ok("getAccessToken {}"), ok("getAccessToken {}"))
        // The session survives a restart of the plugin.
        host.detach()
        host.attach()
        // After reattaching, initialize and awaitReady must run again before calls work; the
        // stored session then yields the same user id.
        ok("initialize {\"appId\":\"${ExampleHost.APP_ID}\",\"clientId\":\"client-1\"}")
        ok("awaitReady {}")
        assertEquals(id, user("getUser {}").getString("id"))
        // A refresh the backend refuses signs out.
        host.backend.users.clear()
        assertTrue(host.handle("getAccessToken {}").startsWith("error "))
        assertEquals("event {\"status\":\"unauthenticated\"}", host.events.last())
    }

    @Test
    fun emailCodes() {
        start()
        ok("emailSendCode {\"email\":\"ada@example.com\"}")
        // A wrong code is refused with INVALID_CODE, and the real code still works for the login
        // that follows.
        assertEquals("error INVALID_CODE: The code is wrong or has expired", host.handle("emailLoginWithCode {\"email\":\"ada@example.com\",\"code\":\"000000\"}"))
        val user = user("emailLoginWithCode {\"email\":\"ada@example.com\",\"code\":\"${code("ada@example.com")}\"}")
        assertTrue(accounts(user).contains("ada@example.com"))
        assertTrue(host.events.last().startsWith("event {\"status\":\"authenticated\""))
        ok("logout {}")

        // Linking and updating need a signed-in user, so a custom-token session comes first;
        // update replaces the linked address instead of adding a second one.
        customTokenLogin("carol")
        ok("emailSendCode {\"email\":\"c1@example.com\"}")
        assertTrue(accounts(user("emailLinkWithCode {\"email\":\"c1@example.com\",\"code\":\"${code("c1@example.com")}\"}")).contains("c1@example.com"))
        ok("emailSendCode {\"email\":\"c2@example.com\"}")
        val updated = accounts(user("emailUpdateWithCode {\"email\":\"c2@example.com\",\"code\":\"${code("c2@example.com")}\"}"))
        assertTrue(updated.contains("c2@example.com") && !updated.contains("c1@example.com"))
        assertFalse(accounts(user("emailUnlink {\"email\":\"c2@example.com\"}")).contains("c2@example.com"))
    }

    @Test
    fun smsCodes() {
        start()
        ok("smsSendCode {\"phoneNumber\":\"+15555550100\"}")
        val user = user("smsLoginWithCode {\"phoneNumber\":\"+15555550100\",\"code\":\"${code("+15555550100")}\"}")
        assertTrue(accounts(user).contains("+15555550100"))
        ok("logout {}")

        customTokenLogin("dan")
        ok("smsSendCode {\"phoneNumber\":\"+15555550101\"}")
        assertTrue(accounts(user("smsLinkWithCode {\"phoneNumber\":\"+15555550101\",\"code\":\"${code("+15555550101")}\"}")).contains("+15555550101"))
        ok("smsSendCode {\"phoneNumber\":\"+15555550102\"}")
        val updated = accounts(user("smsUpdateWithCode {\"phoneNumber\":\"+15555550102\",\"code\":\"${code("+15555550102")}\"}"))
        assertTrue(updated.contains("+15555550102") && !updated.contains("+15555550101"))
        assertFalse(accounts(user("smsUnlink {\"phoneNumber\":\"+15555550102\"}")).contains("+15555550102"))
    }

    @Test
    fun oauthLoginLinkUnlink() {
        start()
        // An unknown provider is refused before any sign-in; known providers produce accounts
        // whose type is the provider name plus _oauth.
        assertTrue(host.handle("oauthLogin {\"provider\":\"nosuch\",\"appUrlScheme\":\"myapp\"}").startsWith("error INVALID_ARGUMENT"))
        assertTrue(accounts(user("oauthLogin {\"provider\":\"google\",\"appUrlScheme\":\"myapp\"}")).contains("\"type\":\"google_oauth\""))
        assertTrue(accounts(user("oauthLink {\"provider\":\"discord\",\"appUrlScheme\":\"myapp\"}")).contains("\"type\":\"discord_oauth\""))
        assertFalse(accounts(user("oauthUnlink {\"provider\":\"discord\",\"subject\":\"discord-user-1\"}")).contains("discord_oauth"))
    }

    @Test
    fun passkeySignupLoginLinkUnlink() {
        start()
        assertEquals("error INVALID_ARGUMENT: Relying party is required for passkey login", host.handle("passkeyLogin {}"))
        val user = user("passkeySignup {\"relyingParty\":\"example.test\",\"displayName\":\"Ann\"}")
        val first = user.getJSONArray("linkedAccounts").getJSONObject(0).getString("credentialId")
        // The log names the new credential, not its attestation.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains(first) })
        assertFalse(ShadowLog.getLogs().any { it.msg.contains("attestationObject") })
        ok("logout {}")
        assertEquals(user.getString("id"), user("passkeyLogin {\"relyingParty\":\"example.test\"}").getString("id"))
        assertEquals(2, user("passkeyLink {\"relyingParty\":\"example.test\",\"displayName\":\"Ann 2\"}").getJSONArray("linkedAccounts").length())
        assertFalse(accounts(user("passkeyUnlink {\"credentialId\":\"$first\"}")).contains(first))
    }

    @Test
    fun mfaFactorsEnrollVerifyUnenroll() {
        start()
        ok("emailSendCode {\"email\":\"mfa@example.com\"}")
        val id = user("emailLoginWithCode {\"email\":\"mfa@example.com\",\"code\":\"${code("mfa@example.com")}\"}").getString("id")
        fun methods(user: JSONObject) = user.getJSONArray("mfaMethods").toString()

        val secret = JSONObject(ok("mfaTotpGenerateSecret {}")).getString("secret")
        assertTrue(methods(user("mfaTotpEnroll {\"code\":\"${totpCode(secret)}\"}")).contains("totp"))
        assertTrue(host.handle("mfaTotpVerify {\"code\":\"000000\"}").startsWith("error "))
        // The verify code is computed for 30 seconds ahead, which falls in the next TOTP time step
        // and so differs from the code used to enroll.
        assertEquals("true", ok("mfaTotpVerify {\"code\":\"${totpCode(secret, AuthBackend.now() + 30)}\"}"))
        assertFalse(methods(user("mfaTotpUnenroll {}")).contains("totp"))

        ok("mfaSmsSendCodeEnroll {\"phoneNumber\":\"+15555550111\"}")
        // SMS factor codes are kept in passkeyMfa.smsCodes, keyed by user id with the code as the
        // pair's second part; the map is read again after mfaSmsSendCodeVerify, so the verify uses
        // the code that send produced.
        val enrollCode = host.passkeyMfa.smsCodes.getValue(id).second
        assertTrue(methods(user("mfaSmsEnroll {\"phoneNumber\":\"+15555550111\",\"code\":\"$enrollCode\"}")).contains("sms"))
        ok("mfaSmsSendCodeVerify {}")
        assertEquals("true", ok("mfaSmsVerify {\"code\":\"${host.passkeyMfa.smsCodes.getValue(id).second}\"}"))
        assertFalse(methods(user("mfaSmsUnenroll {}")).contains("sms"))

        // Index 1, because the email account from the login sits at index 0.
        val passkey = user("passkeyLink {\"relyingParty\":\"example.test\",\"displayName\":\"Key\"}")
            .getJSONArray("linkedAccounts").getJSONObject(1).getString("credentialId")
        assertTrue(methods(user("mfaPasskeyEnroll {\"credentialIds\":[\"$passkey\"]}")).contains("passkey"))
        assertEquals("true", ok("mfaPasskeyVerify {\"relyingParty\":\"example.test\"}"))
        assertFalse(methods(user("mfaPasskeyUnenroll {\"removeForLogin\":false}")).contains("passkey"))
    }

    @Test
    fun embeddedWalletsSign() {
        start()
        ok("emailSendCode {\"email\":\"w@example.com\"}")
        ok("emailLoginWithCode {\"email\":\"w@example.com\",\"code\":\"${code("w@example.com")}\"}")

        val eth = JSONObject(ok("createEthereumWallet {}")).getString("address")
        assertTrue(ok("getUser {}").contains(eth))
        assertEquals("0x1", JSONObject(ok("ethSendRpcRequest {\"walletAddress\":\"$eth\",\"method\":\"eth_chainId\",\"params\":[]}")).getString("data"))
        // The recovered signer is compared with the lowercased address, so this embedded wallet's
        // address may come back in mixed case; the server-wallet test compares it without
        // lowercasing.
        assertEquals(eth.lowercase(), personalSigner(eth))

        val sol = JSONObject(ok("createSolanaWallet {}")).getString("address")
        // A Solana address is the base58 public key, so decoding it gives the key used to check
        // signatures.
        val key = SolanaCrypto.unbase58(sol)
        val messageSignature = SolanaCrypto.unbase58(text("solanaSignMessage {\"walletAddress\":\"$sol\",\"message\":\"aGVsbG8=\"}"))
        assertTrue(SolanaCrypto.verify(key, "hello".toByteArray(), messageSignature))

        val blockhash = (rpc("solana/devnet", "getLatestBlockhash") as JSONObject).getJSONObject("value").getString("blockhash")
        val message = byteArrayOf(1, 0, 0) + SolanaCrypto.compactU16(1) + key + SolanaCrypto.unbase58(blockhash) + SolanaCrypto.compactU16(0)
        // One signature slot of 64 zero bytes comes before the message; bytes are masked to 0..255
        // because Kotlin bytes are signed, and the list's toString is already a JSON array.
        val transaction = (SolanaCrypto.compactU16(1) + ByteArray(64) + message).map { it.toInt() and 0xff }
        val signedTransaction = SolanaCrypto.unbase58(text("solanaSignTransaction {\"walletAddress\":\"$sol\",\"transaction\":$transaction}"))
        assertTrue(SolanaCrypto.parseTransaction(signedTransaction).verify())
        val sent = JSONObject(ok("solanaSignAndSendTransaction {\"walletAddress\":\"$sol\",\"cluster\":\"devnet\",\"transaction\":$transaction}")).getString("signature")
        assertTrue(rpc("solana/devnet", "getTransaction", JSONArray().put(sent)) is JSONObject)
    }

    @Test
    fun signInWithEthereumAndSolana() {
        start()
        // A fixed private key built from the bytes 1 to 32; its address is the one the
        // plugin-generated message names.
        val ethKey = BigInteger(1, ByteArray(32) { (it + 1).toByte() })
        val eth = EthCrypto.addressOf(ethKey)
        val siwe = "\"domain\":\"example.test\",\"uri\":\"https://example.test\",\"chainId\":\"1\",\"address\":\"$eth\""
        assertEquals("error INVALID_ARGUMENT: Message and signature are required", host.handle("siweLogin {$siwe,\"message\":\"m\"}"))
        val ethMessage = text("generateSiweMessage {$siwe}")
        // Signed locally over the personal-message hash of the exact generated text; the message
        // goes through JSONObject.quote, since a sign-in message spans several lines.
        val ethSignature = EthCrypto.sign(EthCrypto.personalMessageHash(ethMessage.toByteArray()), ethKey).toHex()
        val user = user("siweLogin {$siwe,\"message\":${JSONObject.quote(ethMessage)},\"signature\":\"$ethSignature\"}")
        assertTrue(accounts(user).contains("\"address\":\"$eth\""))

        // A fixed 32-byte seed gives the Solana key pair; the sign-in message is signed with it
        // and linked to the current user, then unlinked by address.
        val solSeed = ByteArray(32) { (it + 2).toByte() }
        val sol = SolanaCrypto.base58(SolanaCrypto.publicKey(solSeed))
        val siws = "\"domain\":\"example.test\",\"uri\":\"https://example.test\",\"address\":\"$sol\""
        val solMessage = text("generateSiwsMessage {$siws}")
        val solSignature = SolanaCrypto.base58(SolanaCrypto.sign(solSeed, solMessage.toByteArray()))
        assertTrue(accounts(user("siwsLink {$siws,\"message\":${JSONObject.quote(solMessage)},\"signature\":\"$solSignature\"}")).contains(sol))
        assertFalse(accounts(user("siwsUnlink {\"address\":\"$sol\"}")).contains(sol))
    }

    @Test
    fun serverWalletsSignersAndAuthorizationSignatures() {
        // In this mode created wallets are server wallets, and the address is compared with the
        // recovered signer directly.
        start("user-controlled-server-wallets-only")
        ok("emailSendCode {\"email\":\"s@example.com\"}")
        ok("emailLoginWithCode {\"email\":\"s@example.com\",\"code\":\"${code("s@example.com")}\"}")
        val eth = JSONObject(ok("createEthereumWallet {}")).getString("address")
        assertEquals(eth, personalSigner(eth))
        val sol = JSONObject(ok("createSolanaWallet {}")).getString("address")
        assertTrue(SolanaCrypto.verify(SolanaCrypto.unbase58(sol), "hello".toByteArray(), SolanaCrypto.unbase58(text("solanaSignMessage {\"walletAddress\":\"$sol\",\"message\":\"aGVsbG8=\"}"))))

        // Same layout as in the embedded-wallet test, but with 32 zero bytes in place of a
        // blockhash, since this transaction is only signed and never sent.
        val message = byteArrayOf(1, 0, 0) + SolanaCrypto.compactU16(1) + SolanaCrypto.unbase58(sol) + ByteArray(32) + SolanaCrypto.compactU16(0)
        val transaction = (SolanaCrypto.compactU16(1) + ByteArray(64) + message).map { it.toInt() and 0xff }
        assertTrue(SolanaCrypto.parseTransaction(SolanaCrypto.unbase58(text("solanaSignTransaction {\"walletAddress\":\"$sol\",\"transaction\":$transaction}"))).verify())

        // The wallet's id comes from the user's second linked account; signers() uses it with the
        // access token to read the signer list straight from the wallet API.
        val walletId = user("getUser {}").getJSONArray("linkedAccounts").getJSONObject(1).getString("id")
        fun signers(): String {
            val connection = URL(System.getProperty(ApiConfig.BASE_URL_PROPERTY) + "/api/v1/wallets/" + walletId).openConnection() as HttpURLConnection
            connection.setRequestProperty("Authorization", "Bearer " + text("getAccessToken {}"))
            return JSONObject(connection.inputStream.bufferedReader().readText()).getJSONArray("signers").toString()
        }
        // An empty list fails with ADD_SIGNERS_ERROR, the code WalletSuspendLambda uses for
        // operation 18; a successful add answers null because that path maps its result to null.
        assertEquals("error ADD_SIGNERS_ERROR: At least one signer is required.", host.handle("addSigners {\"walletAddress\":\"$eth\",\"signers\":[]}"))
        assertEquals("ok null", host.handle("addSigners {\"walletAddress\":\"$eth\",\"signers\":[{\"signerId\":\"signer-1\"},{\"signerId\":\"signer-2\"}]}"))
        assertTrue(signers().contains("signer-1") && signers().contains("signer-2"))
        assertEquals("ok null", host.handle("removeSigner {\"walletAddress\":\"$eth\",\"signerId\":\"signer-1\"}"))
        assertFalse(signers().contains("signer-1"))
        assertEquals("ok null", host.handle("removeAllSigners {\"walletAddress\":\"$eth\"}"))
        assertEquals("[]", signers())

        val request = "\"version\":1,\"url\":\"https://example.test/api/v1/wallets\",\"method\":\"POST\",\"headers\":{\"app-id\":\"example-app\"},\"body\":\"{}\""
        val signature = java.util.Base64.getDecoder().decode(text("generateAuthorizationSignature {$request}"))
        assertEquals(0x30, signature[0].toInt())
    }

    @Test
    fun deviceWalletsMigrateToTheServer() {
        start()
        customTokenLogin("erin")
        val eth = JSONObject(ok("createEthereumWallet {}")).getString("address")
        // The wallet was created in the default mode; the backend switches modes before the plugin
        // is reattached and initialized, so the migration runs against the new mode.
        host.backend.embeddedWalletMode = "user-controlled-server-wallets-only"
        host.detach()
        host.attach()
        ok("initialize {\"appId\":\"${ExampleHost.APP_ID}\",\"clientId\":\"client-1\"}")
        ok("awaitReady {}")
        assertEquals("ok null", host.handle("migrateWalletsIfNeeded {}"))
        assertTrue(accounts(user("getUser {}")).contains("\"recoveryMethod\":\"tee\""))
        // The server now signs with the device wallet's key.
        assertEquals(eth, personalSigner(eth))
    }

    @Test
    fun engineSystemChannels() {
        host.start()
        attached = true
        // A line starting with @ and a channel name goes to that engine channel: a known key
        // returns its string resource, an unknown key returns null, and a missing key returns an
        // error.
        assertEquals("ok \"Security\"", host.handle("@flutter/localization Localization.getStringResource {\"key\":\"app_name\"}"))
        assertEquals("ok null", host.handle("@flutter/localization Localization.getStringResource {\"key\":\"no_such_key\"}"))
        assertEquals("error error: No value for key", host.handle("@flutter/localization Localization.getStringResource {}"))
        assertEquals("ok true", host.handle("@flutter/mousecursor activateSystemCursor {\"kind\":\"click\"}"))
        assertEquals("engine: system cursor click", host.events.last { it.startsWith("engine:") })
        assertEquals("ok null", host.handle("@flutter/sensitivecontent SensitiveContent.setContentSensitivity 2"))
        assertEquals("engine: content sensitivity 2", host.events.last { it.startsWith("engine:") })
        // Index 7 is refused and leaves the earlier setting in place, so the get still answers 2.
        assertEquals(
            "error error: contentSensitivityIndex 7 not known to the SensitiveContentChannel.",
            host.handle("@flutter/sensitivecontent SensitiveContent.setContentSensitivity 7"),
        )
        assertEquals("ok 2", host.handle("@flutter/sensitivecontent SensitiveContent.getContentSensitivity {}"))
    }

    @Test
    fun mfaPromptHoldsTheRequestUntilResolved() {
        start()
        ok("emailSendCode {\"email\":\"p@example.com\"}")
        ok("emailLoginWithCode {\"email\":\"p@example.com\",\"code\":\"${code("p@example.com")}\"}")
        val eth = JSONObject(ok("createEthereumWallet {}")).getString("address")
        val secret = JSONObject(ok("mfaTotpGenerateSecret {}")).getString("secret")
        ok("mfaTotpEnroll {\"code\":\"${totpCode(secret)}\"}")

        val sign = "ethSendRpcRequest {\"walletAddress\":\"$eth\",\"method\":\"personal_sign\",\"params\":[\"0x68656c6c6f\",\"$eth\"]}"
        // With TOTP enrolled, the signing request is held: the first reply is a pending note, and
        // an mfa required event carries the user.
        assertEquals("pending: ethSendRpcRequest waits for resolveMfa", host.handle(sign))
        assertTrue(host.events.last().startsWith("mfa required {\"user\""))
        ok("mfaTotpVerify {\"code\":\"${totpCode(secret, AuthBackend.now() + 30)}\"}")
        ok("resolveMfa {}")
        // Each extra call lets the host run once more, giving the held request up to 50 chances to
        // post its reply event.
        repeat(50) { if (host.events.none { it.startsWith("reply to") }) host.handle("getAuthState {}") }
        assertTrue(host.events.last { it.startsWith("reply to") }.startsWith("reply to ethSendRpcRequest: ok {\"method\":\"personal_sign\""))
    }

    /** The address whose key signed "hello" when the wallet [eth] was asked to personal_sign it. */
    private fun personalSigner(eth: String): String {
        // Runs personal_sign on the same fixed payload, then splits the 65-byte result into two
        // 32-byte integers and the last byte less 27 for the recovery call; !! fails the test if
        // no key comes back, and the recovered key's address is returned.
        val signed = EthCrypto.unhex(JSONObject(ok("ethSendRpcRequest {\"walletAddress\":\"$eth\",\"method\":\"personal_sign\",\"params\":[\"0x68656c6c6f\",\"$eth\"]}")).getString("data").removePrefix("0x"))
        val publicKey = EthCrypto.recover(
            EthCrypto.personalMessageHash("hello".toByteArray()), BigInteger(1, signed.copyOfRange(0, 32)),
            BigInteger(1, signed.copyOfRange(32, 64)), signed[64] - 27,
        )!!
        return EthCrypto.address(publicKey)
    }

    /** A JSON-RPC call on the chain stand-in; its result. */
    private fun rpc(path: String, method: String, params: JSONArray = JSONArray()): Any? {
        val connection = URL(System.getProperty(ApiConfig.BASE_URL_PROPERTY) + "/rpc/" + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method).put("params", params).toString().toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText()).opt("result")
    }
}

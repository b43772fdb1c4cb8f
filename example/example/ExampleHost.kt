/*
 * Drives the plugin from a line-based script under Robolectric, acting as Dart's end of its
 * channels and as the browser. start wires the local backend's sign-in, wallet and MFA routes
 * together, points ApiConfig's base URL at that backend, registers Dart-side handlers for the
 * auth-state and method channels, and only then attaches the plugin. run feeds each input line to
 * handle. handle encodes the line as a method call and runs the main looper and playBrowser until
 * a reply or an MFA prompt arrives, then returns one printed line. Across calls, answerDart serves
 * customToken to the plugin, and handle reads mfaPrompts to tell a call waiting on MFA from one
 * that never answered.
 */
package example

import android.content.Intent
import android.net.Uri
import android.os.Looper
import authenticator.ShadowCredentialManager
import backend.AuthBackend
import backend.MfaPasskeyRoutes
import backend.registerMfaPasskeyRoutes
import backend.registerMfaRoutes
import backend.registerSignInRoutes
import backend.registerWalletRoutes
import backend.totpCode
import chain.ChainNode
import chain.EthCrypto
import chain.SolanaCrypto
import io.privy.sdk.oAuth.PrivyRedirectActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.ApiConfig
import unnamed.ChannelDelegate
import unnamed.LocalizationHandler
import unnamed.MouseCursorHandler
import unnamed.PluginChannel
import unnamed.PluginHost
import unnamed.SensitiveContentHandler
import unnamed.MessengerHandle
import unnamed.PluginBinding
import unnamed.StandardCallCodec
import unnamed.WalletFlutterPlugin
import unnamed.MethodCall
import walletpage.ShadowWalletWebView
import walletpage.WalletPage

/**
 * The example host: plays Flutter's Dart side (and the browser) for the plugin. It starts the
 * stand-in backend and chain node on 127.0.0.1, points the SDK's base-URL setting at them,
 * attaches WalletFlutterPlugin to the stand-in engine with the application context, then reads
 * lines from standard input and prints one line per reply and per auth-state event:
 *
 *     method {json arguments}                   a call on the plugin's method channel
 *     @channel method {json arguments}          a call on any channel by name
 *     @customToken subject                      the custom access token Dart hands out from now on
 *     @totp secret                              prints the authenticator app's current code
 *     @sign ethereum|solana hexKey [jsonString] prints the key's address and its signature of the message
 *     @walletMode mode                          the wallet mode the backend's app config reports from now on
 *
 * End of input detaches the plugin.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWalletWebView::class, ShadowCredentialManager::class])
class ExampleHost {
    private val codec = StandardCallCodec.INSTANCE
    private val customTokenSecret = "example-custom-auth-secret".toByteArray()
    private var customToken: String? = null
    /**
     * Counts onMfaRequired calls from the plugin; handle compares it before and after a call to
     * see whether that call is now waiting for MFA.
     */
    private var mfaPrompts = 0

    lateinit var backend: AuthBackend
    lateinit var messenger: MessengerHandle
    lateinit var passkeyMfa: MfaPasskeyRoutes
    private lateinit var binding: PluginBinding
    private lateinit var plugin: WalletFlutterPlugin

    /** Each auth-state event and MFA prompt so far, as printed. */
    val events = mutableListOf<String>()

    @Test
    fun run() {
        start()
        val input = BufferedReader(InputStreamReader(System.`in`))
        while (true) {
            // readLine returns null at end of input, which ends the loop; blank lines and lines
            // starting with # are skipped as comments.
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            println(handle(line))
        }
        stop()
        println("detached")
    }

    /** Starts the stand-ins, points the SDK at them and attaches the plugin. */
    fun start() {
        backend = AuthBackend(APP_ID, customTokenSecret)
        val apiBase = backend.start()
        val chain = ChainNode()
        // The chain node is served from the backend's own server, so both share one base URL, with
        // the RPC under /rpc/.
        chain.attach(backend.server!!)
        registerSignInRoutes(backend)
        registerWalletRoutes(backend, chain)
        passkeyMfa = registerMfaPasskeyRoutes(backend)
        // The TOTP and passkey route sets each accept the other's MFA tokens through these
        // callbacks, so a token from either factor passes either check. The passkey routes must
        // exist first because this lambda reads passkeyMfa, and otherMfaTokens is set afterwards
        // because it needs totp.
        val totp = registerMfaRoutes(backend) { user, token -> passkeyMfa.hasMfaToken(user, token) }
        passkeyMfa.otherMfaTokens = { user, token -> totp.hasMfaToken(user, token) }
        // The wallet page asks for a verified second factor once the user has one.
        WalletPage.mfaRequired = { user -> passkeyMfa.hasMfa(user) }
        WalletPage.mfaTokenValid = { user, token -> passkeyMfa.hasMfaToken(user, token) || totp.hasMfaToken(user, token) }
        // authBaseUrl wants the bare host, and ApiConfig.apiBaseUrl appends /api/v1/ again; e.g.
        // an apiBase of X/api/v1/ sets the property to X.
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, apiBase.removeSuffix("/api/v1/"))
        println("stand-in backend at $apiBase, chain node at ${apiBase.removeSuffix("/api/v1/")}/rpc/")

        messenger = MessengerHandle()
        // Auth-state events arrive as envelopes on EVENTS and are printed and recorded in events.
        messenger.setDartHandler(EVENTS) { message, _ -> event("event ${json(codec.decodeEnvelope(message))}") }
        // Calls the plugin makes toward Dart on METHODS are answered by answerDart.
        messenger.setDartHandler(METHODS) { message, reply -> answerDart(codec.decodeMethodCall(message), reply) }
        // Done before attach, so these channels already have handlers when the plugin is attached.
        registerEngineChannels()
        attach()
    }

    /**
     * The engine's own system channels, as the engine registers them when it starts: localization
     * (answered from the app's string resources; its codec hands over JSON objects), the mouse
     * cursor and sensitive content, each through the code's PluginHost handlers.
     */
    private fun registerEngineChannels() {
        val context = RuntimeEnvironment.getApplication()
        val localization = ChannelDelegate(PluginChannel(messenger, "flutter/localization", 1))
        localization.handler = object : LocalizationHandler {
            // getIdentifier returns 0 when no string resource has that name, which maps to null;
            // localeString is not used, so the app's current resources answer.
            override fun getStringResource(key: String, localeString: String?): String? =
                context.resources.getIdentifier(key, "string", context.packageName).takeIf { it != 0 }?.let { context.getString(it) }
        }
        val localizationHandler = PluginHost(11, localization)
        // The channel hands over its arguments as a Map, which is wrapped in a JSONObject for
        // PluginHost; null arguments stay null.
        localization.channel.setMethodCallHandler { call, result ->
            localizationHandler.onMethodCall(MethodCall(call.method, (call.arguments as Map<*, *>?)?.let { JSONObject(it) }), result)
        }
        PluginHost(messenger).delegate = object : MouseCursorHandler {
            override fun activateSystemCursor(kind: String) = event("engine: system cursor $kind")
        }
        val sensitiveContent = ChannelDelegate(PluginChannel(messenger, "flutter/sensitivecontent", 1))
        sensitiveContent.handler = object : SensitiveContentHandler {
            // Starts at 0 and then holds the last value Dart set.
            private var sensitivity = 0

            override fun getContentSensitivity() = sensitivity

            override fun setContentSensitivity(sensitivity: Int) {
                this.sensitivity = sensitivity
                event("engine: content sensitivity $sensitivity")
            }
        }
        sensitiveContent.channel.setMethodCallHandler(PluginHost(15, sensitiveContent))
    }

    /** Attaches a new plugin to the engine, as Flutter does when an engine starts, and listens for events. */
    fun attach() {
        binding = PluginBinding(RuntimeEnvironment.getApplication(), messenger)
        plugin = WalletFlutterPlugin()
        plugin.onAttachedToEngine(binding)
        // Sends Dart's listen call on the event channel so the plugin starts its auth-state
        // stream; idle then runs the queued main-looper work before attach returns.
        messenger.dartSend(EVENTS, codec.encodeMethodCall(MethodCall("listen", null)), null)
        idle()
    }

    /**
     * Leaves the backend running, so attach can afterwards put a fresh plugin on the same
     * messenger.
     */
    fun detach() = plugin.onDetachedFromEngine(binding)

    fun stop() {
        detach()
        backend.stop()
    }

    private fun event(line: String) {
        println(line)
        events += line
    }

    /** Carries out one input line; the reply line. */
    fun handle(line: String): String {
        if (line.startsWith("@customToken ")) {
            // Mints a token for the text after the first space with the same secret the backend
            // checks; answerDart hands it out from now on.
            customToken = AuthBackend.customToken(customTokenSecret, line.substringAfter(' ').trim(), 3600)
            return "custom token set"
        }
        if (line.startsWith("@sign ")) {
            // A wallet outside the program: the key's address, and its signature of the message.
            val parts = line.split(' ', limit = 4)
            val key = EthCrypto.unhex(parts[2])
            // The message is a JSON string literal: wrapping it in brackets and reading element 0
            // unescapes it, and its UTF-8 bytes are signed. Without a message only the address is
            // printed.
            val message = parts.getOrNull(3)?.let { JSONArray("[$it]").getString(0).toByteArray() }
            if (parts[1] == "ethereum") {
                // The hex key is read as an unsigned big-endian number.
                val d = BigInteger(1, key)
                // Signs the personal-message hash of the bytes rather than the raw bytes.
                return "address ${EthCrypto.addressOf(d)}" + (message?.let { " signature " + EthCrypto.sign(EthCrypto.personalMessageHash(it), d).toHex() } ?: "")
            }
            // Any chain name other than ethereum takes this Solana branch, which signs the raw
            // message bytes and prints the key and the signature in base58.
            return "address ${SolanaCrypto.base58(SolanaCrypto.publicKey(key))}" + (message?.let { " signature " + SolanaCrypto.base58(SolanaCrypto.sign(key, it)) } ?: "")
        }
        if (line.startsWith("@walletMode ")) {
            backend.embeddedWalletMode = line.substringAfter(' ').trim()
            return "wallet mode ${backend.embeddedWalletMode}"
        }
        if (line.startsWith("@totp ")) {
            return "totp code ${totpCode(line.substringAfter(' ').trim())}"
        }
        var rest = line
        var channel = METHODS
        // A leading @name that matched none of the commands above names the channel; e.g.
        // @flutter/localization getStringResource {...} sends getStringResource on
        // flutter/localization. A bare @name with no space leaves an empty method.
        if (rest.startsWith("@")) {
            channel = rest.substringBefore(' ').removePrefix("@")
            rest = rest.substringAfter(' ', "")
        }
        val method = rest.substringBefore(' ')
        // The arguments are the JSON after the method name, converted by value into maps, lists
        // and scalars, or null when nothing follows; e.g. login {"a":[1]} passes mapOf("a" to
        // listOf(1)).
        val arguments = rest.substringAfter(' ', "").trim().takeIf { it.isNotEmpty() }?.let { value(JSONTokener(it).nextValue()) }
        var reply: String? = null
        var pending = false
        // Count before the call, so the wait loop can tell whether this call raised an MFA prompt.
        val prompts = mfaPrompts
        // The reply callback either fills reply or, after handle has already returned pending,
        // prints the late reply as an event.
        messenger.dartSend(channel, codec.encodeMethodCall(MethodCall(method, arguments))) { bytes ->
            describe(bytes).let { if (pending) event("reply to $method: $it") else reply = it }
        }
        // Waits at most 60 seconds and stops early on a reply or a new MFA prompt; each pass runs
        // the main looper and lets playBrowser act on any activity the SDK started.
        val deadline = System.currentTimeMillis() + 60_000
        while (reply == null && mfaPrompts == prompts && System.currentTimeMillis() < deadline) {
            idle()
            playBrowser()
            Thread.sleep(10)
        }
        // A final idle runs the main-looper work queued during the last pass.
        idle()
        if (reply == null && mfaPrompts != prompts) {
            // The call waits for the user to verify: its reply is printed once resolveMfa answers.
            pending = true
            return "pending: $method waits for resolveMfa"
        }
        // no reply means the 60-second wait ran out without a reply or a prompt.
        return reply ?: "no reply"
    }

    private fun describe(reply: ByteBuffer?): String {
        // A null buffer means the receiving side had no answer for the method, as answerDart's
        // else branch replies.
        if (reply == null) return "not implemented"
        // decodeEnvelope throws Failure for an error envelope, which prints as error code:
        // message.
        return try {
            "ok ${json(codec.decodeEnvelope(reply))}"
        } catch (failure: StandardCallCodec.Failure) {
            "error ${failure.code}: ${failure.message}"
        }
    }

    /** Dart's side of the calls the plugin makes toward it. */
    private fun answerDart(call: MethodCall, reply: MessengerHandle.Reply) {
        when (call.method) {
            "getCustomAccessToken" -> reply.reply(codec.encodeSuccessEnvelope(customToken))
            "onMfaRequired" -> {
                // Raising the count ends handle's wait for the call that caused the prompt; the
                // success reply with null acknowledges the prompt to the plugin.
                mfaPrompts++
                event("mfa required ${json(call.arguments)}")
                reply.reply(codec.encodeSuccessEnvelope(null))
            }
            else -> reply.reply(null)
        }
    }

    /** The browser: opens what the SDK launched and delivers the provider's redirect back. */
    private fun playBrowser() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // Takes at most one started activity per pass and drops any that is not the redirect
        // activity.
        val started = application.nextStartedActivity ?: return
        if (started.component?.className == PrivyRedirectActivity::class.java.name) {
            // Creating the redirect activity makes its onCreate start the browser intent, which is
            // read next.
            val controller = Robolectric.buildActivity(PrivyRedirectActivity::class.java, started).create().start().resume()
            val opened = application.nextStartedActivity ?: return
            // Rather than render the page, the authorize URL is fetched and its redirect Location
            // taken as the provider's answer; no Location ends this pass.
            val location = follow(opened.data.toString()) ?: return
            // Delivering the redirect as a new intent reaches onNewIntent, which hands it to the
            // waiting sign-in.
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(location)))
        }
    }

    /** The redirect the page at [url] answers with. */
    private fun follow(url: String): String? {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the first response's Location header can be read.
        connection.instanceFollowRedirects = false
        return connection.getHeaderField("Location").also { connection.disconnect() }
    }

    /**
     * Runs every task queued on the main looper, which the test runner keeps paused otherwise.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        const val APP_ID = "example-app"
        const val METHODS = "privy_flutter"
        const val EVENTS = "privy_flutter/authState"

        /** JSON as the channel carries it: maps, lists and scalars. */
        fun value(json: Any?): Any? =
            when (json) {
                is JSONObject -> json.keys().asSequence().associateWith { value(json.get(it)) }
                is JSONArray -> (0 until json.length()).map { value(json.get(it)) }
                // JSONObject.NULL, org.json's JSON null, becomes Kotlin null.
                JSONObject.NULL -> null
                else -> json
            }

        // Prints a reply as compact JSON; a ByteArray becomes a list of 0 to 255 ints, e.g. bytes
        // -1 and 2 print as [255,2].
        fun json(value: Any?): String =
            when (value) {
                null -> "null"
                is Map<*, *> -> JSONObject(value.mapKeys { it.key.toString() }.mapValues { JSONObject.wrap(jsonable(it.value)) }).toString()
                is List<*> -> JSONArray(value.map { jsonable(it) }).toString()
                is String -> JSONObject.quote(value)
                is ByteArray -> JSONArray(value.map { it.toInt() and 0xff }).toString()
                else -> value.toString()
            }

        // The nested form of json: maps, lists and byte arrays become org.json objects and null
        // becomes JSONObject.NULL, so maps keep their keys with null values.
        private fun jsonable(value: Any?): Any? =
            when (value) {
                is Map<*, *> -> JSONObject(value.mapKeys { it.key.toString() }.mapValues { jsonable(it.value) })
                is List<*> -> JSONArray(value.map { jsonable(it) })
                is ByteArray -> JSONArray(value.map { it.toInt() and 0xff })
                null -> JSONObject.NULL
                else -> value
            }
    }
}

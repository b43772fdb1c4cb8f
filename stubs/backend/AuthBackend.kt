/*
 * handle parses each exchange's lowercased headers, JSON body and query, and dispatch hands them
 * to a route whose method matches and whose segments equal the path's or are `*`; a route answers
 * JSON or a Redirect, and an ApiError or JSONException becomes an error body with its status.
 * Logins end in session, which maps a fresh refresh token to the user id and signs access tokens
 * with this instance's RSA key, so only userOf on the same instance accepts them. Refreshing
 * removes the old refresh token, so each one works once.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Stand-in for the auth and wallet backend API: a plain in-process HTTP server on 127.0.0.1 that
 * keeps users, sessions and linked accounts in memory, issues RS256-signed JWT access tokens with
 * `exp`, rotates refresh tokens, and checks what it is sent. Routes are "METHOD path" under
 * [PREFIX]; each job's routes are added with [route].
 *
 * @param appId the app id tokens are issued for
 * @param customTokenSecret the HS256 key that custom access tokens must be signed with
 */
class AuthBackend(private val appId: String, private val customTokenSecret: ByteArray) {
    /** An error answer: the status and the body's code and message. */
    class ApiError(val status: Int, val code: String, message: String) : RuntimeException(message)

    /** One request as a route sees it; [parts] holds the path segments that matched `*`. */
    class Call(val headers: Map<String, String>, val body: JSONObject, val parts: List<String>, val query: Map<String, String> = emptyMap()) {
        fun bearer(): String {
            val header = headers["authorization"]
            if (header == null || !header.startsWith("Bearer ")) {
                throw ApiError(401, "missing_token", "Missing bearer token")
            }
            return header.removePrefix("Bearer ")
        }
    }

    private val routes = ConcurrentHashMap<String, (Call) -> Any>()

    /** User id to user JSON. */
    val users = ConcurrentHashMap<String, JSONObject>()

    /** Refresh token to user id. */
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val signingKey: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val random = SecureRandom()

    /** How long an access token lives. */
    @Volatile
    var accessTokenSeconds = 3600L

    /** The wallet mode the app config reports. */
    @Volatile
    var embeddedWalletMode = "legacy-embedded-wallets-only"

    /** The server once started: other stand-ins (the chain node) mount their paths on it. */
    var server: HttpServer? = null
        private set
    private var baseUrl = ""

    init {
        route("GET apps/*") { appConfig(it.parts[0]) }
        route("POST custom_jwt_account/authenticate") { customTokenLogin(it.body.getString("token")) }
        route("GET users/me") { JSONObject().put("user", users[userOf(it)]) }
        route("POST sessions") { refresh(it.body.getString("refresh_token")) }
        oauthRoutes()
        passwordlessRoutes("passwordless", "email", "email", "address")
        passwordlessRoutes("passwordless_sms", "phone_number", "phone", "phone_number")
        route("POST sessions/logout") { call ->
            val userId = userOf(call)
            refreshTokens.values.removeAll { it == userId }
            JSONObject()
        }
    }

    /** A route's answer that sends the browser elsewhere. */
    class Redirect(val location: String)

    /** OAuth state to the flow the authorize page answers: provider, redirect, code challenge. */
    private val oauthFlows = ConcurrentHashMap<String, JSONObject>()

    /** Authorization code to its flow. */
    private val oauthCodes = ConcurrentHashMap<String, JSONObject>()

    /**
     * OAuth with PKCE: init returns the stand-in provider's authorize page, which redirects straight
     * back with a code; authenticate and link check the code against the code verifier. The
     * provider's user is one fixed person per provider.
     */
    private fun oauthRoutes() {
        route("POST oauth/init") { call ->
            val state = call.body.getString("state_code")
            oauthFlows[state] = call.body
            JSONObject().put("url", "${baseUrl}oauth/authorize?state=$state")
        }
        route("GET oauth/authorize") { call ->
            val state = call.query["state"] ?: throw ApiError(400, "invalid_state", "No state")
            val flow = oauthFlows.remove(state) ?: throw ApiError(400, "invalid_state", "No OAuth flow for this state")
            val code = randomToken()
            oauthCodes[code] = flow
            Redirect(flow.getString("redirect_to") + "?code=" + code + "&state=" + state)
        }
        route("POST oauth/authenticate") { call ->
            val account = oauthAccount(call.body)
            val type = account.getString("type")
            val subject = account.getString("subject")
            val user = findUser(type, "subject", subject) ?: findOrCreateUser(type, "subject", subject).also { replaceFirstAccount(it, account) }
            session(user, "oauth")
        }
        route("POST oauth/link") { call ->
            val user = users.getValue(userOf(call))
            val account = oauthAccount(call.body)
            if (findUser(account.getString("type"), "subject", account.getString("subject")) != null) {
                throw ApiError(400, "account_already_linked", "This account is already linked")
            }
            link(user, account)
            user
        }
        route("POST oauth/unlink") { call ->
            val user = users.getValue(userOf(call))
            unlink(user, call.body.getString("provider") + "_oauth", "subject", call.body.getString("subject"))
            user
        }
    }

    /** Checks the code and verifier; the provider's account they stand for. */
    private fun oauthAccount(body: JSONObject): JSONObject {
        val flow = oauthCodes.remove(body.getString("authorization_code")) ?: throw ApiError(400, "invalid_code", "Unknown authorization code")
        val challenge = B64.encodeToString(MessageDigest.getInstance("SHA-256").digest(body.getString("code_verifier").toByteArray()))
        if (challenge != flow.getString("code_challenge")) throw ApiError(400, "invalid_code_verifier", "The code verifier does not match")
        val provider = flow.getString("provider")
        return account(provider + "_oauth").put("subject", "$provider-user-1").put("email", "user@$provider.example")
            .put("name", "Stand-in $provider user").put("username", "$provider-user")
    }

    /** Address to its pending one-time code and when it expires. */
    val codes = ConcurrentHashMap<String, Pair<String, Long>>()

    /** One-time codes by email ("passwordless", account type email/address) and SMS. */
    private fun passwordlessRoutes(route: String, field: String, type: String, accountField: String) {
        route("POST $route/init") { call ->
            val address = call.body.getString(field)
            val code = String.format("%06d", random.nextInt(1_000_000))
            codes[address] = code to (now() + CODE_SECONDS)
            // The code is only printed to standard output, where a real service would send it by
            // email or SMS; the pending code is also readable from codes.
            println("code for $address: $code")
            JSONObject().put("success", true)
        }
        route("POST $route/authenticate") { call ->
            val address = checkCode(call.body.getString(field), call.body.getString("code"))
            session(findOrCreateUser(type, accountField, address), if (type == "email") "email" else "sms")
        }
        route("POST $route/link") { call ->
            val user = users.getValue(userOf(call))
            val address = checkCode(call.body.getString(field), call.body.getString("code"))
            if (findUser(type, accountField, address) != null) throw ApiError(400, "account_already_linked", "$address is already linked")
            link(user, account(type).put(accountField, address))
            user
        }
        route("POST $route/update") { call ->
            val user = users.getValue(userOf(call))
            val old = call.body.getString("old_" + if (type == "email") "address" else "phone_number")
            val new = checkCode(call.body.getString("new_" + if (type == "email") "address" else "phone_number"), call.body.getString("code"))
            replaceAccount(user, type, accountField, old, new)
            user
        }
        route("POST $route/unlink") { call ->
            val user = users.getValue(userOf(call))
            unlink(user, type, accountField, call.body.getString(field))
            user
        }
    }

    private fun checkCode(address: String, code: String): String {
        val pending = codes[address]
        if (pending == null || pending.second < now() || pending.first != code) {
            throw ApiError(400, "invalid_code", "The code is wrong or has expired")
        }
        codes.remove(address)
        return address
    }

    /** Puts [account] in place of the user's first linked account (the one the user was made with). */
    @Synchronized
    fun replaceFirstAccount(user: JSONObject, account: JSONObject) {
        user.getJSONArray("linked_accounts").put(0, account)
    }

    @Synchronized
    fun unlink(user: JSONObject, type: String, field: String, value: String) {
        val accounts = user.getJSONArray("linked_accounts")
        val index = (0 until accounts.length()).firstOrNull {
            accounts.getJSONObject(it).let { a -> a.getString("type") == type && a.optString(field) == value }
        } ?: throw ApiError(400, "account_not_found", "No $type account $value is linked")
        if (accounts.length() == 1) throw ApiError(400, "last_account", "The user's only account cannot be unlinked")
        accounts.remove(index)
    }

    @Synchronized
    private fun replaceAccount(user: JSONObject, type: String, field: String, old: String, new: String) {
        val accounts = user.getJSONArray("linked_accounts")
        val account = (0 until accounts.length()).map { accounts.getJSONObject(it) }
            .firstOrNull { it.getString("type") == type && it.optString(field) == old }
            ?: throw ApiError(400, "account_not_found", "No $type account $old is linked")
        account.put(field, new).put("latest_verified_at", now())
    }

    /** Adds a route; a `*` segment matches one path segment. */
    fun route(methodAndPath: String, handler: (Call) -> Any) {
        routes[methodAndPath] = handler
    }

    /** Starts listening on 127.0.0.1 at a free port; returns the API base URL. */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { handle(it) }
        server.start()
        this.server = server
        baseUrl = "http://127.0.0.1:${server.address.port}$PREFIX"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
    }

    // ---- core routes ----

    private fun appConfig(id: String): JSONObject {
        if (id != appId) throw ApiError(404, "app_not_found", "No app with id $id")
        return JSONObject().put("id", appId).put("name", "Example app")
            .put("embedded_wallet_config", JSONObject().put("mode", embeddedWalletMode))
    }

    private fun customTokenLogin(token: String): JSONObject {
        val parts = token.split(".")
        if (parts.size != 3 || !MessageDigest.isEqual(B64D.decode(parts[2]), hmac(customTokenSecret, parts[0] + "." + parts[1]))) {
            throw ApiError(401, "invalid_token", "Custom access token signature does not verify")
        }
        val claims = JSONObject(String(B64D.decode(parts[1])))
        if (claims.optLong("exp", 0) < now()) throw ApiError(401, "expired_token", "Custom access token has expired")
        val user = findOrCreateUser("custom_auth", "custom_user_id", claims.getString("sub"))
        return session(user, "custom_access_token")
    }

    private fun refresh(refreshToken: String): JSONObject {
        val userId = refreshTokens.remove(refreshToken)
        val user = userId?.let { users[it] } ?: throw ApiError(401, "invalid_refresh_token", "Refresh token is not valid")
        return session(user, null)
    }

    // ---- users and sessions, for the routes of every job ----

    /** The user whose linked account of [type] has [field] equal to [value]; created when none has. */
    fun findOrCreateUser(type: String, field: String, value: String): JSONObject {
        findUser(type, field, value)?.let { return it }
        val user = JSONObject().put("id", "user-" + UUID.randomUUID()).put("created_at", now())
            .put("linked_accounts", JSONArray()).put("mfa_methods", JSONArray())
        link(user, account(type).put(field, value))
        users[user.getString("id")] = user
        return user
    }

    fun findUser(type: String, field: String, value: String): JSONObject? =
        users.values.firstOrNull { user ->
            val accounts = user.getJSONArray("linked_accounts")
            (0 until accounts.length()).any {
                val account = accounts.getJSONObject(it)
                account.getString("type") == type && account.optString(field) == value
            }
        }

    @Synchronized
    fun link(user: JSONObject, account: JSONObject) {
        user.getJSONArray("linked_accounts").put(account)
    }

    /** The id of the user whose valid, unexpired access token the call carries. */
    fun userOf(call: Call): String {
        val parts = call.bearer().split(".")
        val verifies = parts.size == 3 && runCatching {
            Signature.getInstance("SHA256withRSA").run {
                initVerify(signingKey.public)
                update((parts[0] + "." + parts[1]).toByteArray())
                verify(B64D.decode(parts[2]))
            }
        }.getOrDefault(false)
        if (!verifies) throw ApiError(401, "invalid_token", "Access token does not verify")
        val claims = JSONObject(String(B64D.decode(parts[1])))
        if (claims.getLong("exp") < now()) throw ApiError(401, "expired_token", "Access token has expired")
        val userId = claims.getString("sub")
        if (!users.containsKey(userId)) throw ApiError(401, "invalid_token", "No such user")
        return userId
    }

    /** A fresh session for [user]: new access, refresh and identity tokens, action 'set'. */
    fun session(user: JSONObject, loginMethod: String?): JSONObject {
        val userId = user.getString("id")
        val refreshToken = randomToken()
        refreshTokens[refreshToken] = userId
        val answer = JSONObject().put("user", user)
            .put("token", jwt(userId))
            .put("refresh_token", refreshToken)
            .put("identity_token", jwt(userId))
            .put("session_update_action", "set")
        loginMethod?.let { answer.put("login_method", it) }
        return answer
    }

    fun randomToken(): String = B64.encodeToString(ByteArray(24).also { random.nextBytes(it) })

    private fun jwt(subject: String): String {
        val header = b64(JSONObject().put("alg", "RS256").put("typ", "JWT").toString())
        val issued = now()
        val payload = b64(
            JSONObject().put("sub", subject).put("sid", UUID.randomUUID().toString()).put("iss", "stand-in")
                .put("aud", appId).put("iat", issued).put("exp", issued + accessTokenSeconds).toString(),
        )
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(signingKey.private)
            update("$header.$payload".toByteArray())
            sign()
        }
        return "$header.$payload.${B64.encodeToString(signature)}"
    }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        var status = 200
        val answer: Any =
            try {
                if (!path.startsWith(PREFIX)) throw ApiError(404, "not_found", "No route $path")
                val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
                val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val body = if (text.isBlank()) JSONObject() else JSONObject(text)
                val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                    .associate { it.substringBefore("=") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                dispatch(exchange.requestMethod, path.removePrefix(PREFIX), headers, body, query)
            } catch (e: ApiError) {
                status = e.status
                JSONObject().put("error", e.message).put("code", e.code)
            } catch (e: JSONException) {
                status = 400
                JSONObject().put("error", "Bad request: ${e.message}").put("code", "invalid_data")
            }
        if (answer is Redirect) {
            exchange.responseHeaders.set("Location", answer.location)
            exchange.sendResponseHeaders(302, -1)
            exchange.close()
            return
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(method: String, path: String, headers: Map<String, String>, body: JSONObject, query: Map<String, String>): Any {
        val segments = path.split("/")
        for ((key, handler) in routes) {
            val (routeMethod, routePath) = key.split(" ", limit = 2)
            val want = routePath.split("/")
            if (routeMethod != method || want.size != segments.size) continue
            if (want.indices.all { want[it] == "*" || want[it] == segments[it] }) {
                return handler(Call(headers, body, want.indices.filter { want[it] == "*" }.map { segments[it] }, query))
            }
        }
        throw ApiError(404, "not_found", "No route $method $path")
    }

    companion object {
        const val PREFIX = "/api/v1/"
        const val CODE_SECONDS = 600L
        private val B64 = Base64.getUrlEncoder().withoutPadding()
        private val B64D = Base64.getUrlDecoder()

        fun now(): Long = System.currentTimeMillis() / 1000

        /** A linked account of [type], verified now. */
        fun account(type: String): JSONObject =
            JSONObject().put("type", type).put("verified_at", now()).put("first_verified_at", now()).put("latest_verified_at", now())

        /** Signs a custom access token for [subject], as the app's own auth server would. */
        fun customToken(secret: ByteArray, subject: String, lifetimeSeconds: Long): String {
            val header = b64(JSONObject().put("alg", "HS256").put("typ", "JWT").toString())
            val payload = b64(JSONObject().put("sub", subject).put("iat", now()).put("exp", now() + lifetimeSeconds).toString())
            return "$header.$payload.${B64.encodeToString(hmac(secret, "$header.$payload"))}"
        }

        private fun b64(text: String): String = B64.encodeToString(text.toByteArray())

        private fun hmac(key: ByteArray, data: String): ByteArray =
            Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(key, "HmacSHA256"))
                doFinal(data.toByteArray())
            }
    }
}

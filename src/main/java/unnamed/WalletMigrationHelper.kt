/*
 * Packs several unrelated roles into one class, chosen by the kind each constructor sets, with six
 * untyped slots whose contents depend on that role. Kind 1 keeps drawable ID arrays for the tint
 * lookup, kind 6 carries the services that check, connect and delegate embedded wallets, and kind
 * 7 holds an HTTP request that can be rebuilt or printed. The setters and build() validate
 * AES-CTR-HMAC sizes before handing them to Tink. Every method casts the slots to the types its
 * role's constructor stored, so calling a method meant for another role fails at the first cast.
 * The wallet path runs migrate, then runMigration, then migrateWallet and migrateImportedWallets,
 * both of which end in delegateImportedWallets.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Lifecycle
import com.google.crypto.tink.aead.AesCtrHmacAeadParameters
import com.google.crypto.tink.aead.AesCtrHmacAeadParameters.HashType
import com.google.crypto.tink.aead.AesCtrHmacAeadParameters.Variant
import com.mimiccai.mimiccai_v2.R
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.time.Clock
import java.util.Collections
import java.util.Locale
import java.util.UUID
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Each constructor fixes kind and fills some of the six slots; the methods below read those slots
 * by position and, apart from toString, never check kind first.
 */
class WalletMigrationHelper : Migration {
    // Selects which of the merged roles this instance plays.
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    @JvmField
    var fifth: Any? = null

    @JvmField
    var sixth: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Only kind 1 gets the six drawable ID arrays; any other value passed here leaves every
        // slot null. tintListForDrawable later looks up IDs in second, fifth and sixth.
        if (kind == 1) {
            this.first = intArrayOf(R.drawable.abc_textfield_search_default_mtrl_alpha, R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha)
            this.second = intArrayOf(R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material, R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha, R.drawable.abc_ic_menu_paste_mtrl_am_alpha)
            this.third = intArrayOf(R.drawable.abc_textfield_activated_mtrl_alpha, R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha, R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl_dark, R.drawable.abc_text_select_handle_middle_mtrl_dark, R.drawable.abc_text_select_handle_right_mtrl_dark, R.drawable.abc_text_select_handle_left_mtrl_light, R.drawable.abc_text_select_handle_middle_mtrl_light, R.drawable.abc_text_select_handle_right_mtrl_light)
            this.fourth = intArrayOf(R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg, R.drawable.abc_menu_hardkey_panel_mtrl_mult)
            this.fifth = intArrayOf(R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material)
            this.sixth = intArrayOf(R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material, R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim)
        }
    }

    constructor(runner: InternalAuthManager, passkeyMfaApi: PasskeyMfaApi?, tokenRepository: MfaTokenRepository, authPlugin: AuthPlugin?, logger: Logger?) {
        this.kind = 5
        this.first = runner
        this.second = passkeyMfaApi
        this.third = tokenRepository
        this.fourth = authPlugin
        this.fifth = logger
        // The lazy delegate runs the LazyProviders initializer only when its value is first read,
        // not at construction.
        this.sixth = lazy(LazyProviders(8))
    }

    internal constructor(appConfigFetcher: AppConfigFetcher, logger: Logger?, sessionRepository: StateUpdater?, webViewManager: WebViewManager?, walletConnectionManager: WalletConnectionManager, constants: ConstantProvider?) {
        // Slot order for the migration role: config fetcher, logger, session state, web view
        // manager, wallet connection manager, constants; runMigration and the delegation methods
        // read them by that position.
        this.kind = 6
        this.first = appConfigFetcher
        this.second = logger
        this.third = sessionRepository
        this.fourth = webViewManager
        this.fifth = walletConnectionManager
        this.sixth = constants
    }

    constructor(
        url: HttpUrl,
        method: String,
        headers: Headers?,
        body: RequestBody?,
        tags: Map<Class<*>, Any>?
    ) {
        // Headers and tags are nullable here, but toBuilder and toString cast third and fifth to
        // non-null types, so both must be supplied before either call.
        this.kind = 7
        this.first = url
        this.second = method
        this.third = headers
        this.fourth = body
        this.fifth = tags
    }

    constructor(label: String?, detail: String?, set: Set<Any?>?) {
        this.kind = 2
        // A null set becomes the shared empty set. Otherwise second is a read-only view of the
        // caller's set, so later changes to that set still show through it.
        val scopes: Set<Any?> = if (set == null) {
            Collections.EMPTY_SET
        } else {
            Collections.unmodifiableSet(set)
        }
        this.second = scopes
        // optionalSettings is always the empty map, so the iterator has no element and the branch
        // below is never entered.
        val optionalSettings = Collections.EMPTY_MAP
        this.fourth = label
        this.fifth = detail
        this.sixth = SignInSettings.DEFAULT
        // third takes a copy, unlike second, so it keeps the scopes as they were when the object
        // was built.
        val allScopes = HashSet<Any?>(scopes)
        val iterator = optionalSettings.values.iterator()
        if (iterator.hasNext()) {
            iterator.next()
            Faults.raise()
            throw NullPointerException()
        }
        this.third = Collections.unmodifiableSet(allScopes)
    }

    constructor(store: StateStore) {
        this.kind = 4
        // sixth starts as EmptyState and the store goes into first; the other slots stay null.
        this.first = store
        this.sixth = EmptyState
    }

    constructor(activity: Activity?, lifecycle: Lifecycle?) {
        this.kind = 3
        // Slots second through sixth each get their own empty set, and first keeps the activity
        // even when it is null.
        this.second = HashSet<Any>()
        this.third = HashSet<Any>()
        this.fourth = HashSet<Any>()
        this.fifth = HashSet<Any>()
        HashSet<Any>()
        this.sixth = HashSet<Any>()
        this.first = activity
        HiddenLifecycleReference(lifecycle)
    }

    @Throws(GeneralSecurityException::class)
    fun build(): AesCtrHmacAeadParameters? {
        // Required slots are checked in a fixed order, and the first missing one names the error.
        // If only the hash type is unset, the message is "hash type is not set".
        if (this.first as Int? == null) {
            throw GeneralSecurityException("AES key size is not set")
            return null
        }
        if (this.second as Int? == null) {
            throw GeneralSecurityException("HMAC key size is not set")
            return null
        }
        if (this.third as Int? == null) {
            throw GeneralSecurityException("iv size is not set")
            return null
        }
        // fifth must hold a HashType and sixth a Variant; none of the setters below fill those two
        // slots.
        val tagSizeBytes = this.fourth as Int?
        if (tagSizeBytes == null) {
            throw GeneralSecurityException("tag size is not set")
            return null
        }
        if (this.fifth as HashType? == null) {
            throw GeneralSecurityException("hash type is not set")
            return null
        }
        if (this.sixth as Variant? == null) {
            throw GeneralSecurityException("variant is not set")
            return null
        }
        // The tag may not be longer than the digest of the chosen hash: 20, 28, 32, 48 or 64
        // bytes. A 32-byte tag passes with SHA256 but fails with SHA1, whose limit is 20.
        // setTagSizeBytes enforces the lower bound of 10.
        val intValue: Int = tagSizeBytes
        val hashType = this.fifth as HashType
        if (hashType == HashType.SHA1) {
            if (intValue > 20) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSizeBytes))
            }
        } else if (hashType == HashType.SHA224) {
            if (intValue > 28) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSizeBytes))
            }
        } else if (hashType == HashType.SHA256) {
            if (intValue > 32) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSizeBytes))
            }
        } else if (hashType == HashType.SHA384) {
            if (intValue > 48) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSizeBytes))
            }
        } else {
            // Any hash type outside the five listed is rejected before a tag length is checked.
            if (hashType != HashType.SHA512) {
                throw GeneralSecurityException("unknown hash type; must be SHA1, SHA224, SHA256, SHA384 or SHA512")
                return null
            }
            if (intValue > 64) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSizeBytes))
            }
        }
        // The slots reach Tink's builder only after every check above has passed.
        return AesCtrHmacAeadParameters.builder().setAesKeySizeBytes(this.first as Int).setHmacKeySizeBytes(this.second as Int).setIvSizeBytes(this.third as Int)
            .setTagSizeBytes(this.fourth as Int).setVariant(this.sixth as Variant).setHashType(this.fifth as HashType).build()
    }

    suspend fun delegateImportedWallets(token: String, walletPayload: EmbeddedWalletAccount, list: List<EmbeddedWalletAccount>): Result<Unit> {
        // The primary wallet is converted with itself as the reference, while each listed wallet
        // below is converted relative to that primary.
        val importedWalletWithMultichain = WalletUtils.toDelegationWallet(walletPayload, walletPayload)

        val embeddedWalletsWithMultichain = list.map { WalletUtils.toDelegationWallet(it, walletPayload) }

        (this.second as Logger).info("WalletMigration: Delegating " + list.size + " wallets (imported: " + walletPayload.isImported() + ")")

        val webViewManager = this.fourth as WebViewManager

        // Each call gets a new random request ID, lowercased with the root locale so the result
        // does not depend on the device language.
        val requestId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        val requestKind = RequestKind.DelegateWallets

        val primaryInfo = PrimaryWalletInfo(importedWalletWithMultichain.address, importedWalletWithMultichain.chainType, importedWalletWithMultichain.imported)
        val delegatedWallets = embeddedWalletsWithMultichain.map { DelegatedWalletInfo(it.index, it.address, it.chainType) }
        val delegateParams = DelegateWalletsParams(token, primaryInfo, delegatedWallets)

        val iframeRequest = IframeRequest(requestId, requestKind, delegateParams)

        // A 60-second limit is given to the iframe request lambda built below.
        val timeout = 60.toDuration(DurationUnit.SECONDS)

        val response: Any?
        val networkState = webViewManager.networkMonitor.currentState()
        // When the network monitor reports NotReady, no request is sent and the call fails as
        // device_not_connected.
        if (networkState is SessionState.NotReady) {
            response = IframeError("device_not_connected", "The device is not connected to the internet.")
        } else {
            // A missing holder and a holder with a null value both lead to the
            // mfa_manager_not_available error.
            val holder = webViewManager.mfaManagerState
            val value = if (holder != null) holder.value as MfaVerifier? else null
            if (value == null) {
                webViewManager.logError("MFA manager not available for " + requestKind + " request")
                response = IframeError("mfa_manager_not_available", "MFA manager is not initialized. This should never happen.")
            } else {
                // The request runs through the MFA verifier, which is given the manager's
                // isRetryableError check and the default response handlers.
                response = value.runWithMfa(IframeRequestLambda(iframeRequest, webViewManager, timeout, 5), webViewManager::isRetryableError, IframeResponseHandlers.DEFAULT)
            }
        }

        // Only IframeSuccess and IframeError map to a Result. Any other response throws instead
        // of returning a failure.
        val result = response as IframeResponse
        if (result is IframeSuccess) {
            (this.second as Logger).info("WalletMigration: Successfully delegated wallets")
            return Result.success(Unit)
        }
        if (result is IframeError) {
            val message = result.message
            (this.second as Logger).error("WalletMigration: Failed to delegate wallets - " + message)
            // The iframe error's message is kept in the WalletError and the second argument is
            // false; the log line carries the same message.
            return Result.failure(WalletError(message, false))
        }
        throw NoWhenBranchMatchedException()
    }

    fun toBuilder(): Request.Builder {
        // Rebuilds an OkHttp builder from the kind 7 slots, so a changed copy of the request can
        // be made.
        val builder = Request.Builder()

        builder.url(this.first as HttpUrl)
        // OkHttp's method() rejects a body that does not suit the method, for example a GET with a
        // body or a POST without one, so the stored pair must agree.
        builder.method(this.second as String, this.fourth as RequestBody?)

        @Suppress("UNCHECKED_CAST")
        val tags = this.fifth as Map<Class<*>, Any>
        // Each tag is registered again under its own class key, which gives the copy the same tag
        // lookups as the source.
        @Suppress("UNCHECKED_CAST")
        for ((type, tag) in tags) builder.tag(type as Class<Any>, tag)

        // headers() replaces the builder's whole header set with the stored one.
        builder.headers(this.third as Headers)

        return builder
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setAesKeySizeBytes(aesKeySizeBytes: Int) {
        // Only 16, 24 or 32 bytes are accepted, which are the AES-128, AES-192 and AES-256 key
        // lengths; a value of 20 throws.
        if (aesKeySizeBytes != 16 && aesKeySizeBytes != 24 && aesKeySizeBytes != 32) {
            throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", aesKeySizeBytes))
        }
        this.first = aesKeySizeBytes
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setHmacKeySizeBytes(hmacKeySizeBytes: Int) {
        // There is a 16-byte minimum and no maximum at this point.
        if (hmacKeySizeBytes < 16) {
            throw InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; HMAC key must be at least 16 bytes", hmacKeySizeBytes))
        }
        this.second = hmacKeySizeBytes
    }

    @Throws(GeneralSecurityException::class)
    fun setIvSizeBytes(ivSizeBytes: Int) {
        // The bounds are inclusive, so 12 and 16 pass while 11 and 17 throw.
        if (ivSizeBytes < 12 || ivSizeBytes > 16) {
            throw GeneralSecurityException(String.format("Invalid IV size in bytes %d; IV size must be between 12 and 16 bytes", ivSizeBytes))
        }
        this.third = ivSizeBytes
    }

    @Throws(GeneralSecurityException::class)
    fun setTagSizeBytes(tagSizeBytes: Int) {
        // Only the minimum is checked here, because the maximum depends on the hash type and is
        // checked in build().
        if (tagSizeBytes < 10) {
            throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSizeBytes))
        }
        this.fourth = tagSizeBytes
    }

    /**
     * This kind 5 method logs through fifth and runs the suspend block inside the auth manager's
     * fresh-session wrapper, returning whatever that wrapper returns.
     */
    suspend fun verifyPasskeyMfa(payload: String) = run {
        (this.fifth as Logger).debug("Passkey MFA Verification: Starting verification")

        val runner = this.first as InternalAuthManager
        runner.runWithFreshSession(SuspendBlocks(this, payload, null, 9))
    }

    override fun toString(): String {
        // Only kind 7 prints the request; every other kind falls back to Object's default text.
        if (this.kind == 7) {
            @Suppress("UNCHECKED_CAST")
            val map = this.fifth as Map<Class<*>, Any>
            val sb = StringBuilder("Request{method=")
            sb.append(this.second as String)
            sb.append(", url=")
            sb.append(this.first as HttpUrl)

            val headers = this.third as Headers
            // Headers are listed only when there are any, so an empty set leaves out the whole
            // headers=[...] part. Values are printed in full.
            if (headers.size != 0) {
                sb.append(", headers=[")
                headers.forEachIndexed { index, pair ->
                    val name = pair.first as String
                    val value = pair.second as String
                    // A separator goes before every header except the first, for example
                    // "headers=[Accept:text/plain, Host:x]".
                    if (index > 0) {
                        sb.append(", ")
                    }
                    sb.append(name)
                    sb.append(':')
                    sb.append(value)
                }
                sb.append(']')
            }

            if (!map.isEmpty()) {
                sb.append(", tags=")
                sb.append(map)
            }
            return sb.append('}').toString()
        } else {
            return super.toString()
        }
    }

    fun tintListForDrawable(context: Context, resId: Int): ColorStateList? {
        // The order of checks matters. Exact IDs are checked first, then the spinner pair, then
        // membership in the kind 1 arrays, and anything unmatched returns null.
        if (resId == R.drawable.abc_edit_text_material) {
            return context.getColorStateList(R.color.abc_tint_edittext)
        }
        if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return context.getColorStateList(R.color.abc_tint_switch_track)
        }
        // The switch thumb list uses the states disabled, checked and default. Because
        // ColorStateList takes the first state that matches, putting EMPTY_STATE_SET last makes it
        // the fallback.
        if (resId == R.drawable.abc_switch_thumb_material) {
            val states: Array<IntArray>
            val colors = IntArray(3)
            val statefulList2 = ThemeColors.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal)
            // With a stateful theme list, the disabled and default colors come from it. Otherwise
            // the disabled color is derived from the plain theme attribute.
            if (statefulList2 != null && statefulList2.isStateful) {
                states = arrayOf(ThemeColors.DISABLED_STATE_SET, ThemeColors.CHECKED_STATE_SET, ThemeColors.EMPTY_STATE_SET)
                colors[0] = statefulList2.getColorForState(states[0], 0)
                colors[1] = ThemeColors.getThemeAttrColor(context, R.attr.colorControlActivated)
                colors[2] = statefulList2.defaultColor
            } else {
                states = arrayOf(ThemeColors.DISABLED_STATE_SET, ThemeColors.CHECKED_STATE_SET, ThemeColors.EMPTY_STATE_SET)
                colors[0] = ThemeColors.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
                colors[1] = ThemeColors.getThemeAttrColor(context, R.attr.colorControlActivated)
                colors[2] = ThemeColors.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
            }
            return ColorStateList(states, colors)
        }
        if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return getButtonColorStateList(context, ThemeColors.getThemeAttrColor(context, R.attr.colorButtonNormal))
        }
        if (resId == R.drawable.abc_btn_borderless_material) {
            // Borderless buttons get a base color of 0, which is fully transparent, so only their
            // focused and pressed states show a color.
            return getButtonColorStateList(context, 0)
        }
        if (resId == R.drawable.abc_btn_colored_material) {
            return getButtonColorStateList(context, ThemeColors.getThemeAttrColor(context, R.attr.colorAccent))
        }
        // The two spinner drawables skip this block and get the spinner tint at the end.
        if (resId != R.drawable.abc_spinner_mtrl_am_alpha && resId != R.drawable.abc_spinner_textfield_background_material) {
            if (contains(resId, this.second as IntArray)) {
                return ThemeColors.getThemeAttrColorStateList(context, R.attr.colorControlNormal)
            }
            if (contains(resId, this.fifth as IntArray)) {
                return context.getColorStateList(R.color.abc_tint_default)
            }
            if (contains(resId, this.sixth as IntArray)) {
                return context.getColorStateList(R.color.abc_tint_btn_checkable)
            }
            if (resId == R.drawable.abc_seekbar_thumb_material) {
                return context.getColorStateList(R.color.abc_tint_seek_thumb)
            }
            return null
        }
        return context.getColorStateList(R.color.abc_tint_spinner)
    }

    /**
     * If connecting the embedded wallet fails, that failure is returned and no delegation is sent.
     */
    suspend fun migrateWallet(token: String, walletPayload: EmbeddedWalletAccount, list: List<EmbeddedWalletAccount>): Result<Unit> {
        val walletConnectionManager = this.fifth as WalletConnectionManager
        // The embedded wallet is connected before delegation, and the delegation request goes out
        // only if this succeeds.
        val prepared = walletConnectionManager.connectEmbeddedWallet()
        val exceptionOrNull = prepared.exceptionOrNull()

        if (exceptionOrNull != null) {
            return Result.failure(exceptionOrNull)
        }

        // The same payload serves as the primary wallet and as the reference for converting every
        // wallet in the list.
        return delegateImportedWallets(token, walletPayload, list)
    }

    suspend fun migrateImportedWallets(token: String, wallets: ArrayList<EmbeddedWalletAccount>): List<Result<Unit>> {
        // One result is produced per wallet, in input order, whether it failed or succeeded.
        val results = ArrayList<Result<Unit>>()
        for (wallet in wallets) {
            val walletConnectionManager = this.fifth as WalletConnectionManager
            val connection = walletConnectionManager.connectWallet(wallet)
            val error = connection.exceptionOrNull()
            if (error != null) {
                // The connection failure is wrapped, and its message is kept after a fixed prefix.
                val walletError = WalletError("Failed to connect imported wallet: " + error.message, false)
                results.add(Result.failure(walletError))
                // A wallet that could not be connected is not delegated.
                continue
            }
            // Each imported wallet is delegated on its own, acting both as the primary and as the
            // only delegated wallet.
            results.add(delegateImportedWallets(token, wallet, listOf(wallet)))
        }
        return results
    }

    override suspend fun migrate(): MigrationResult = runMigration()

    suspend fun runMigration(): MigrationResult {
        val logger = this.second as Logger
        logger.info("WalletMigration: Checking if migration is needed")
        val authState = (this.third as StateUpdater).authState.value
        // A user who is not signed in counts as needing no migration; the outcome is not a failure
        // even though an error is logged.
        if (authState !is SignedIn) {
            logger.error("WalletMigration: No authenticated user found")
            return MigrationNotNeeded
        }
        val session: AuthSession = authState.session
        val walletPayloads = session.user.linkedAccounts.filterIsInstance<EmbeddedWalletAccount>()

        // Imported wallets go to the first list and all other embedded wallets to the second.
        val (importedWalletPayloads, embeddedWalletPayloads) = walletPayloads.partition { it.isImported() }

        val primaryWallet = WalletUtils.findPrimaryWallet(session.user.linkedAccounts)

        // Having no primary wallet counts as being already on TEE.
        val primaryAlreadyOnTee =
            primaryWallet == null || WalletUtils.walletType(primaryWallet) == WalletType.TEE

        // all() is true for an empty list, so a user with no imported wallets counts as done here.
        val importedAlreadyOnTee =
            importedWalletPayloads.all { WalletUtils.walletType(it) == WalletType.TEE }

        if (primaryAlreadyOnTee && importedAlreadyOnTee) {
            logger.info("WalletMigration: No wallets to migrate, skipping")
            return MigrationNotNeeded
        }

        // App config is fetched only when at least one wallet still needs migrating.
        val configResult = (this.first as AppConfigFetcher).fetchConfig()
        val configError = configResult.exceptionOrNull()
        if (configError != null) {
            logger.error("WalletMigration: Failed to load app config - " + configError.message)
            return MigrationFailed(WalletError("Failed to load app config, unable to determine app's execution environment", false))
        }

        // Any environment other than UserControlledServerWalletsOnly skips the migration without
        // counting as an error.
        if ((configResult.getOrThrow() as AppConfig).details.environment != EmbeddedWalletMode.UserControlledServerWalletsOnly) {
            logger.info("WalletMigration: App not configured for TEE stack, skipping")
            return MigrationNotNeeded
        }

        Timestamp(Clock.systemUTC().instant()).toEpochMilliseconds()
        logger.info("WalletMigration: Starting migration for user " + session.user.id)
        val accessToken = session.accessToken
        logger.info("WalletMigration: Found " + embeddedWalletPayloads.size + " embedded wallets and " + importedWalletPayloads.size + " imported wallets to migrate")

        val results = ArrayList<Result<Unit>>()
        // Migrating the primary wallet also delegates every non-imported embedded wallet, and all
        // of that yields a single result.
        if (!primaryAlreadyOnTee && primaryWallet != null) {
            results.add(migrateWallet(accessToken, primaryWallet, embeddedWalletPayloads))
        }
        if (!importedAlreadyOnTee) {
            // Only imported wallets not yet on TEE are passed on, so wallets already migrated are
            // never delegated again.
            val pending = importedWalletPayloads.filterTo(ArrayList()) { WalletUtils.walletType(it) != WalletType.TEE }
            results.addAll(migrateImportedWallets(accessToken, pending))
        }

        // With one success and two failures the summary reads "1 wallet(s) migrated to TEE, 2
        // failed" and the outcome is partial; with no success it is MigrationFailed.
        val succeeded = results.count { it.isSuccess }
        val failed = results.count { it.isFailure }
        if (failed > 0) {
            val summary = "$succeeded wallet(s) migrated to TEE, $failed failed"
            logger.error("WalletMigration: " + summary)
            val error = WalletError(summary, false)
            // The summary string is used when the error has a message, and toString() otherwise.
            val message = error.message ?: error.toString()
            Timestamp(Clock.systemUTC().instant()).toEpochMilliseconds()
            mapOf(Pair("error", message), Pair("success-count", succeeded.toString()))
            if (succeeded == 0) {
                return MigrationFailed(error)
            }
            return MigrationPartiallyFailed(error)
        }
        logger.info("WalletMigration: Migration completed successfully")
        Timestamp(Clock.systemUTC().instant()).toEpochMilliseconds()
        return MigrationCompleted
    }

    companion object {
        @JvmStatic
        fun contains(resId: Int, resIds: IntArray): Boolean {
            for (id in resIds) {
                if (id == resId) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun getButtonColorStateList(context: Context, baseColor: Int): ColorStateList {
            // The four states are disabled, focused, pressed and default, in that order. The first
            // matching state wins, so the default must stay last.
            val colors = IntArray(4)
            val highlight = ThemeColors.getThemeAttrColor(context, R.attr.colorControlHighlight)
            colors[0] = ThemeColors.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal)
            val states = arrayOf(ThemeColors.DISABLED_STATE_SET, ThemeColors.FOCUSED_STATE_SET, ThemeColors.PRESSED_STATE_SET, ThemeColors.EMPTY_STATE_SET)
            // The focused and pressed colors lay the highlight over the base color. With a base of
            // 0, the result is the highlight itself.
            colors[1] = ColorUtils.compositeColors(highlight, baseColor)
            colors[2] = ColorUtils.compositeColors(highlight, baseColor)
            colors[3] = baseColor
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun setPorterDuffColorFilter(drawable: Drawable, color: Int, mode: PorterDuff.Mode?) {
            var target = drawable
            // The drawable is mutated only when that is allowed, so a filter set on a shared
            // drawable does not tint every other user of its state.
            if (DrawableMutation.canSafelyMutate(target)) {
                target = target.mutate()
            }
            // A null mode falls back to the tint manager's default mode.
            val filterMode = mode ?: DrawableTintManager.DEFAULT_MODE
            // The filter lookup locks on the DrawableTintManager class object, so it never runs at
            // the same time as other code holding that lock.
            val filter: PorterDuffColorFilter = synchronized(DrawableTintManager::class.java) {
                TintResourceManager.getPorterDuffColorFilter(color, filterMode)
            }
            target.setColorFilter(filter)
        }
    }
}

/*
 * Serializable models of the app configuration the backend serves, where
 * embedded_wallet_config.mode decodes to one of two wallet modes, plus a ktor resource for the
 * apps/{appKey} path.
 */
package unnamed

import io.ktor.resources.Resource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The app's configuration as the backend serves it; [details] says where wallet keys live.
 */
@Serializable
data class AppConfig(
    val id: String,
    val name: String? = null,
    @SerialName("embedded_wallet_config") val details: EmbeddedWalletConfig,
)

@Serializable
data class EmbeddedWalletConfig(@SerialName("mode") val environment: EmbeddedWalletMode)

@Serializable
enum class EmbeddedWalletMode {
    /**
     * Only these two wire strings map to a constant.
     */
    @SerialName("legacy-embedded-wallets-only")
    LegacyEmbeddedWalletsOnly,

    @SerialName("user-controlled-server-wallets-only")
    UserControlledServerWalletsOnly,
}

@Serializable
@Resource("apps/{appKey}")
class AppConfigResource(val appKey: String?)

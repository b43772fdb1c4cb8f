package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The user as the backend reports them: id, linked accounts and enrolled second factors. The
 * accounts and factors decode by their "type" through the main Json's polymorphic module.
 */
@Serializable
data class ApiUser(
    val id: String,
    @SerialName("linked_accounts") val linkedAccounts: List<LinkedAccountBase>,
    @SerialName("mfa_methods") val mfaMethods: List<MfaMethod>,
)

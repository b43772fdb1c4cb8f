package unnamed

import io.ktor.resources.Resource
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// The TOTP factor's routes (PluginHost kind 16), as ktor resources, with their serializers cached.

/** Starts a TOTP enrollment: a new secret and its authenticator URL. */
@Serializable
@Resource("mfa/totp/init")
data object TotpInitRoute {
    val serializerLazy: Lazy<KSerializer<TotpInitRoute>> = lazy { serializer() }
}

/** Confirms the enrollment with a code made from the new secret; answers the updated user. */
@Serializable
@Resource("mfa/totp/enroll")
data object TotpEnrollRoute {
    val serializerLazy: Lazy<KSerializer<TotpEnrollRoute>> = lazy { serializer() }
}

/** Checks a code against the enrolled secret; answers an MFA token. */
@Serializable
@Resource("mfa/totp/verify")
data object MfaVerifyRoute {
    val serializerLazy: Lazy<KSerializer<MfaVerifyRoute>> = lazy { serializer() }
}

/** Removes the TOTP factor; needs an MFA token. */
@Serializable
@Resource("mfa/totp/unenroll")
data object TotpUnenrollRoute {
    val serializerLazy: Lazy<KSerializer<TotpUnenrollRoute>> = lazy { serializer() }
}

@Serializable
data class CodeBody(val code: String?)

@Serializable
data class TotpInitResponse(val secret: String, @SerialName("auth_url") val authUrl: String)

@Serializable
data class MfaVerifyResponse(val token: String)

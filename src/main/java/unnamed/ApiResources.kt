/*
 * Declares the auth API's fixed routes as ktor resources, each a serializable object whose path is
 * relative to the client's API base URL. With no properties, no resource adds query or path
 * parameters; most passkey routes pair an init path with the path that completes it.
 */
package unnamed

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// The auth API's fixed routes, as ktor resources (ProviderFactory holds their cached serializers).

@Serializable
@Resource("sessions/logout")
data object LogoutSessionResource

@Serializable
@Resource("oauth/init")
data object OauthInitResource

@Serializable
@Resource("passkeys/authenticate/init")
data object PasskeyAuthenticateInitResource

@Serializable
@Resource("passkeys/link/init")
data object PasskeyLinkInitResource

@Serializable
@Resource("passkeys/link")
data object PasskeyLinkResource

@Serializable
@Resource("passkeys/register/init")
data object PasskeyRegisterInitResource

@Serializable
@Resource("passkeys/register")
data object PasskeyRegisterResource

@Serializable
@Resource("mfa/passkeys/enrollment")
data object PasskeyMfaEnrollmentResource

@Serializable
@Resource("mfa/passkeys/init")
data object PasskeyMfaInitResource

@Serializable
@Resource("mfa/passkeys/verify")
data object PasskeyMfaVerifyResource

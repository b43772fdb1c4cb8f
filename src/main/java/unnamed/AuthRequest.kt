/*
 * Value types for login and account flows. Login requests carry an identifier and its one-time
 * code. Contact changes carry the old value, the new value and the code. Two single-method
 * interfaces let callers pass session work and token fetching as lambdas.
 */
package unnamed

/**
 * A way to log in that the API accepts; each kind goes to its own route.
 */
interface AuthRequest

data class EmailAuthRequest(val email: String, val code: String) : AuthRequest

data class SmsAuthRequest(val phoneNumber: String, val code: String) : AuthRequest

/**
 * A contact change: the linked [old] value, its [new] value and the code sent to the new one.
 */
sealed class ContactInfo {
    abstract val old: String
    abstract val new: String
    abstract val code: String
}

data class EmailContactInfo(override val old: String, override val new: String, override val code: String) : ContactInfo()

data class PhoneContactInfo(override val old: String, override val new: String, override val code: String) : ContactInfo()

/**
 * Work done with a usable session.
 */
fun interface SessionAction<T> {
    /**
     * Because this is a fun interface, a suspend lambda can be passed wherever a SessionAction is
     * expected.
     */
    suspend fun execute(session: AuthSession): Result<T>
}

/**
 * Supplies the custom access token a custom-auth session is renewed with; null signs the user out.
 */
fun interface TokenProvider {
    suspend fun getToken(): String?
}

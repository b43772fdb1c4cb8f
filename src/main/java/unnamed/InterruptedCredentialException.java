/*
 * Credential exception tagged with the interrupted-creation type string, carrying the caller's
 * message.
 */
package unnamed;

public final class InterruptedCredentialException extends CredentialException {
    public InterruptedCredentialException(String message) {
        super(message, "android.credentials.CreateCredentialException.TYPE_INTERRUPTED");
    }
}

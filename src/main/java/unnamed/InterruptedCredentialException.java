package unnamed;

public final class InterruptedCredentialException extends CredentialException {
    public InterruptedCredentialException(String str) {
        super(str, "android.credentials.CreateCredentialException.TYPE_INTERRUPTED");
    }
}

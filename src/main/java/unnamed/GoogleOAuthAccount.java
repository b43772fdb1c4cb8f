/*
 * Holds one linked third-party sign-in account's subject, email, display name and verification
 * times as immutable fields; the times are boxed Integers and may be null.
 */
package unnamed;

/**
 * A linked Google account.
 */
public final class GoogleOAuthAccount implements LinkedAccountBase {
    public final String subject;
    public final String email;
    public final String name;
    public final Integer firstVerifiedAt;
    public final Integer latestVerifiedAt;

    public GoogleOAuthAccount(String subject, String email, String name, Integer firstVerifiedAt, Integer latestVerifiedAt) {
        this.subject = subject;
        this.email = email;
        this.name = name;
        this.firstVerifiedAt = firstVerifiedAt;
        this.latestVerifiedAt = latestVerifiedAt;
    }
}

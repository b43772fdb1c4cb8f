/*
 * Holds one linked third-party sign-in account as immutable public fields, set once by the
 * constructor in argument order. The two verification times are boxed Integers, so either may be
 * null.
 */
package unnamed;

/**
 * A linked Discord account.
 */
public final class DiscordOAuthAccount implements LinkedAccountBase {
    public final String subject;
    public final String username;
    public final String email;
    public final Integer firstVerifiedAt;
    public final Integer latestVerifiedAt;

    public DiscordOAuthAccount(String subject, String username, String email, Integer firstVerifiedAt, Integer latestVerifiedAt) {
        this.subject = subject;
        this.username = username;
        this.email = email;
        this.firstVerifiedAt = firstVerifiedAt;
        this.latestVerifiedAt = latestVerifiedAt;
    }
}

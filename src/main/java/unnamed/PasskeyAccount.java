/*
 * Holds one linked passkey's fields as public finals; PasskeyAccountSerializer copies them to and
 * from PasskeyFields one by one.
 */
package unnamed;

/**
 * A passkey linked to the user.
 */
public final class PasskeyAccount implements LinkedAccountBase {
    public final String credentialId;
    public final String authenticatorName;
    public final String createdWithBrowser;
    public final String createdWithOs;
    public final String createdWithDevice;
    public final String publicKey;
    public final boolean enrolledInMfa;
    /**
     * The three timestamps are boxed so an absent value stays null; enrolledInMfa is primitive and
     * has no absent state.
     */
    public final Integer verifiedAt;
    public final Integer firstVerifiedAt;
    public final Integer latestVerifiedAt;

    /**
     * Arguments are positional and mostly Strings, so a call that swaps two compiles and silently
     * misfiles them; the serializer's calls follow this order.
     */
    public PasskeyAccount(String credentialId, String authenticatorName, String createdWithBrowser, String createdWithOs,
            String createdWithDevice, String publicKey, boolean enrolledInMfa, Integer verifiedAt, Integer firstVerifiedAt,
            Integer latestVerifiedAt) {
        this.credentialId = credentialId;
        this.authenticatorName = authenticatorName;
        this.createdWithBrowser = createdWithBrowser;
        this.createdWithOs = createdWithOs;
        this.createdWithDevice = createdWithDevice;
        this.publicKey = publicKey;
        this.enrolledInMfa = enrolledInMfa;
        this.verifiedAt = verifiedAt;
        this.firstVerifiedAt = firstVerifiedAt;
        this.latestVerifiedAt = latestVerifiedAt;
    }
}

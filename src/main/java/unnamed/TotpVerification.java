package unnamed;

/**
 * TOTP enrolled as a second factor.
 */
public final class TotpVerification implements MfaMethod {
    public final long verifiedAt;

    public TotpVerification(long verifiedAt) {
        this.verifiedAt = verifiedAt;
    }
}

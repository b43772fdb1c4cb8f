package unnamed;

/**
 * TOTP enrolled as a second factor.
 */
public final class TotpVerification implements PasskeyMarker {
    public final long verifiedAt;

    public TotpVerification(long verifiedAt) {
        this.verifiedAt = verifiedAt;
    }
}

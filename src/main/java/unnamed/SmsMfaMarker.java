package unnamed;

/**
 * SMS enrolled as a second factor.
 */
public final class SmsMfaMarker implements MfaMethod {
    public final long verifiedAt;

    public SmsMfaMarker(long verifiedAt) {
        this.verifiedAt = verifiedAt;
    }
}

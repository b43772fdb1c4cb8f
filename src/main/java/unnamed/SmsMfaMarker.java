package unnamed;

/**
 * SMS enrolled as a second factor.
 */
public final class SmsMfaMarker implements PasskeyMarker {
    public final long verifiedAt;

    public SmsMfaMarker(long verifiedAt) {
        this.verifiedAt = verifiedAt;
    }
}
